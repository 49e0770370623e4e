package com.torsara.config.loader;

enum AabConfigLoaderHolder {
    INSTANCE;

    private final AabConfigLoader instance = new AabConfigLoader();

    AabConfigLoader get() {
        return instance;
    }
}
