package com.app.migration.loader;

enum MulApkLoader2 {
    INSTANCE;

    private final MulApkLoader instance = new MulApkLoader();

    MulApkLoader get() {
        return instance;
    }
}
