package com.app.migration.loader;

enum MulApkLoaderHolder {
    INSTANCE;

    private final MulApkLoader instance = new MulApkLoader();

    MulApkLoader get() {
        return instance;
    }
}
