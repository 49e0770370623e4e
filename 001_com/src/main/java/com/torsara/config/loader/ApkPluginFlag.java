package com.torsara.config.loader;

public enum ApkPluginFlag implements FlagEntry {
    ANTI_REPACK,
    APP_SIGNATURE,
    FETCH_TASK,
    KEYSTORE_FILE,
    KEYSTORE_PASSWORD_FILE,
    SIGN_PASSWORD,
    HOME,
    HOME_FLAG,
    FILTER,
    FILTER_FLAG;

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

    public void setState(int value) {
        this.status = value;
    }

    public static ApkPluginFlag fromCode(String value) {
        for (ApkPluginFlag flag : values()) {
            if (flag.getCode().equals(value)) {
                return flag;
            }
        }
        return null;
    }
}
