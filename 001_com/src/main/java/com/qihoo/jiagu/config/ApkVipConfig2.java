package com.qihoo.jiagu.config;

enum ApkVipConfig2 {
    INSTANCE;

    private final ApkVipConfig instance = new ApkVipConfig();

    ApkVipConfig get() {
        return instance;
    }
}
