package com.qihoo.jiagu.db.dao2;

enum ConfigApkPluginServiceHolder {
    INSTANCE;

    private final ConfigApkPluginService instance = new ConfigApkPluginService();

    ConfigApkPluginService get() {
        return instance;
    }
}
