package com.torsara.config.loader;

public enum AabFlagKey implements FlagEntry {
    ANTI_DEBUG,
    ANTI_FRIDA,
    ANTI_INJECTION,
    ANTI_REPACK,
    ASSET_LIST,
    ASSET_SCAN,
    CUSTOM_KEYSTORE_FILE,
    CUSTOM_SIGNATURE,
    DICTIONARY_PROTECT,
    DYNAMIC_SIGN,
    FILE_PATH,
    KEYSTORE_PASSWORD_FILE,
    NATIVE_PROTECT,
    PRIMARY_FILE_LIST,
    PRIVACY_CERT_FILE,
    PRIVACY_PROTECT,
    RASP,
    REVERSE_DETECT,
    SAFE_MODE_PROMPT,
    SAFE_MODE_TIPS,
    SECONDARY_FILE_LIST,
    SIGN_PASSWORD,
    WEBVIEW_PROTECT,
    DETECTED_VALUE,
    EXTRA_TEXT_VALUE,
    TEXT_VALUE,
    SECOND_FILE_PATH,
    THIRD_FILE_PATH;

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

    public static AabFlagKey fromCode(String value) {
        for (AabFlagKey flag : values()) {
            if (flag.getCode().equals(value)) {
                return flag;
            }
        }
        return null;
    }
}
