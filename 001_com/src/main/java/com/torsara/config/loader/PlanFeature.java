package com.torsara.config.loader;

public enum PlanFeature implements FlagEntry {
    FLAG,
    TINY_MODE,
    TINY_SWITCH,
    FILE_PATH,
    OPTION,
    CHOICE,
    LEVEL,
    PRIMARY_OPTION,
    SECONDARY_OPTION;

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

    public static PlanFeature fromKey(String value) {
        for (PlanFeature flag : values()) {
            if (flag.getKey().equals(value)) {
                return flag;
            }
        }
        return null;
    }
}
