package com.torsara.config.loader;

enum SdkConfigLoaderHolder {
    INSTANCE;

    private final SdkConfigLoader instance = new SdkConfigLoader();

    SdkConfigLoader get() {
        return instance;
    }
}
