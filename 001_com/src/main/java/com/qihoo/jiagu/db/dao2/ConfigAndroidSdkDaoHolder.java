package com.qihoo.jiagu.db.dao2;

enum ConfigAndroidSdkDaoHolder {
    INSTANCE;

    private final ConfigAndroidSdkDao instance = new ConfigAndroidSdkDao();

    ConfigAndroidSdkDao get() {
        return instance;
    }
}
