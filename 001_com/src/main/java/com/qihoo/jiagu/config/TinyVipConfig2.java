package com.qihoo.jiagu.config;

enum TinyVipConfig2 {
    INSTANCE;

    private final TinyVipConfig instance = new TinyVipConfig();

    TinyVipConfig get() {
        return instance;
    }
}
