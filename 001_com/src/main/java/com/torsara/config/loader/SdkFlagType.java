package com.torsara.config.loader;

public enum SdkFlagType implements FlagEntry {
    TEXT_VALUE,
    PRIMARY_FILE,
    SECONDARY_FILE,
    PAIRED_VALUE;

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

    public static SdkFlagType fromString(String value) {
        for (SdkFlagType flag : values()) {
            if (flag.getKey().equals(value)) {
                return flag;
            }
        }
        return null;
    }
}
