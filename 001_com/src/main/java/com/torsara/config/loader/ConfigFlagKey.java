package com.torsara.config.loader;

public enum ConfigFlagKey implements FlagEntry {
    BASIC_PROTECTION,
    STRING_ENCRYPTION,
    CONTROL_FLOW_FLATTENING,
    SYMBOL_OBFUSCATION,
    INSTRUCTION_SUBSTITUTION,
    BOGUS_CONTROL_FLOW,
    ANTI_DEBUG,
    ANTI_HOOK,
    INTEGRITY_CHECK,
    ADVERTISING,
    SDK,
    BACK,
    SB,
    DELETE,
    ARM,
    SIGN,
    NDEBUG;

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

    public void setPlanLevel(int value) {
        this.sortOrder = value;
    }

    public void setPlanLimit(int value) {
        this.limit = value;
    }

    public static ConfigFlagKey fromKey(String value) {
        for (ConfigFlagKey flag : values()) {
            if (flag.getKey().equals(value)) {
                return flag;
            }
        }
        return null;
    }
}
