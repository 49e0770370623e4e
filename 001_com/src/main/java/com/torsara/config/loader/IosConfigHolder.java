package com.torsara.config.loader;

enum IosConfigHolder {
    INSTANCE;

    private final IosConfigTask instance = new IosConfigTask();

    IosConfigTask get() {
        return instance;
    }
}
