package com.qihoo.jiagu.config;

enum PluginConfigsHolder {
    INSTANCE;

    private final PluginConfigs instance = new PluginConfigs();

    PluginConfigs get() {
        return instance;
    }
}
