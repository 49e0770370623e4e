package com.torsara.config.loader;

import java.util.Arrays;

public enum ApkFlagType implements FlagEntry {
    LOG,
    LOGCAT,
    CONSOLE,
    SYSTEM_PERMISSION,
    SYSTEM_PRIVILEGE,
    CUSTOM,
    OPTIMIZE,
    ALIGN,
    DISABLE_BACKUP,
    DYNAMIC_SIGN,
    REPACK_DETECT_OFF,
    ZIP_FLAG,
    H5_PROTECT,
    SAFE_MODE_TIPS,
    RASP,
    LEGACY_ANTI_DEBUG,
    CUSTOM_DISPATCHER,
    MARKET_CHANNELS,
    UMENG_KEY,
    SAFE_MODE_PROMPT,
    JPUSH,
    DATA_COLLECTION,
    REDEX,
    CUSTOM_SIGNATURE,
    ANTI_KICK_OUT,
    CERT_CHECK,
    FACE_DETECT,
    DATA_REPORT,
    ANTI_DEBUG,
    CODE_EMULATOR_DETECT,
    FRIDA_DETECT,
    ANTI_EMULATOR,
    ANTI_SCREEN_CAPTURE,
    XPOSED_DETECT,
    TRUSTED_ENV_DETECT,
    HUAWEI_DETECT,
    KEYSTORE_FILE,
    ADKEY_FILE,
    ANTI_DECOMPILE,
    CUSTOM_KEYSTORE_FILE,
    CUSTOM_KEYSTORE_PASSWORD_FILE,
    EXTRA_MARK,
    SELF_PROCESS_PROTECT,
    TEXT_VALUE,
    EXTRA_TEXT_VALUE,
    OPTIONAL_TEXT_VALUE,
    EXTRA_FILE,
    PRIMARY_FILE,
    SECONDARY_FILE,
    TERTIARY_FILE;

    private int limit;
    private int sortOrder;
    private int status;

    @Override
    public boolean isEnabled() {
        return status > 0;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    public void setLimit(int value) {
        this.limit = value;
    }

    public static ApkFlagType fromString(String value) {
        for (ApkFlagType flag : values()) {
            if (flag.getKey().equals(value)) {
                return flag;
            }
        }
        return null;
    }

    public static ApkFlagType[] planValues() {
        return Arrays.stream(values()).filter(f -> !f.getPlanKey().isEmpty()).toArray(ApkFlagType[]::new);
    }

    public static ApkFlagType[] basicValues() {
        return Arrays.stream(values()).filter(f -> f.getPlanKey().isEmpty()).toArray(ApkFlagType[]::new);
    }
}
