package com.torsara.config.loader;

public enum HarmonyFlagKey implements FlagEntry {
    NEXT_OPTION,
    FORCED_BEHAVIOR,
    SHELL_DETECT,
    CUSTOM_FILE,
    KEYSTORE_FILE,
    FILE_PATH,
    SECOND_FILE_PATH,
    TEXT_VALUE;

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

    public void setStatus(int value) {
        this.status = value;
    }

    public static HarmonyFlagKey fromCode(String value) {
        for (HarmonyFlagKey flag : values()) {
            if (flag.getCode().equals(value)) {
                return flag;
            }
        }
        return null;
    }
}
