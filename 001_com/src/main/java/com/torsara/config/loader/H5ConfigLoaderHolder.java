package com.torsara.config.loader;

enum H5ConfigLoaderHolder {
    INSTANCE;

    private final H5ConfigLoader instance = new H5ConfigLoader();

    H5ConfigLoader get() {
        return instance;
    }
}
