package com.qihoo.jiagu;

enum AppConfigHolder {
    INSTANCE;

    private final AppConfig instance = new AppConfig();

    AppConfig get() {
        return instance;
    }
}
