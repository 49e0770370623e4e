package com.torsara.config.loader;

/**
 * 鸿蒙NEXT加固配置项
 */
public enum HarmonyNextFlagKey implements FlagEntry {
    CODE_PROTECT,
    CERT_FILE,
    ASSETS_ENCRYPT,
    SHELL_DETECT,
    ANTI_REPACK,
    DEBUG_BUILD,
    CLOUD_DETECT,
    TEE_DATA,
    DFX_DETECT,
    FORCED_BEHAVIOR,
    PRIVILEGED_MODULE;

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getLimit() {
        return 0;
    }

    @Override
    public int getSortOrder() {
        return ordinal();
    }
}
