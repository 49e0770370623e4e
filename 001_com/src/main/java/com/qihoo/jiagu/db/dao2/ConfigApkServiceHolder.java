package com.qihoo.jiagu.db.dao2;

enum ConfigApkServiceHolder {
    INSTANCE;

    private final ConfigApkService instance = new ConfigApkService();

    ConfigApkService get() {
        return instance;
    }
}
