package com.torsara.config.loader;

public enum H5FuncFlag implements FlagEntry {
    LOG_TOGGLE,
    LOG_LEVEL,
    UPDATE_TEXT,
    TEXT_PATH,
    AAB_TEXT,
    TAB_SWITCH,
    HOME_ICON,
    HOME_WORK,
    MBOX_ICON,
    LIST,
    PROP,
    SYS_PROP,
    TEXT_OPTION,
    EXTRA_TEXT_OPTION,
    LEVEL_OPTION;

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

    public void setLimit(int value) {
        this.limit = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public static H5FuncFlag fromCode(String value) {
        for (H5FuncFlag flag : values()) {
            if (flag.getCode().equals(value)) {
                return flag;
            }
        }
        return null;
    }
}
