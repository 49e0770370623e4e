package com.torsara.config.loader;

enum ApkPluginConfigLoaderHolder {
    INSTANCE;

    private final ApkPluginConfigLoader instance = new ApkPluginConfigLoader();

    ApkPluginConfigLoader get() {
        return instance;
    }
}
