package com.torsara.config.loader;

enum ApkConfigLoaderHolder {
    INSTANCE;

    private final ApkConfigLoader instance = new ApkConfigLoader();

    ApkConfigLoader get() {
        return instance;
    }
}
