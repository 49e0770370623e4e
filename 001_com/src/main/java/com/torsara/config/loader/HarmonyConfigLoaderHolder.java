package com.torsara.config.loader;

enum HarmonyConfigLoaderHolder {
    INSTANCE;

    private final HarmonyConfigLoader instance = new HarmonyConfigLoader();

    HarmonyConfigLoader get() {
        return instance;
    }
}
