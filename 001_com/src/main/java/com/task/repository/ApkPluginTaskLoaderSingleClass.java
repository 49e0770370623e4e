package com.task.repository;

enum ApkPluginTaskLoaderSingleClass {
    INSTANCE;

    private final ApkPluginTaskLoader instance = new ApkPluginTaskLoader();

    ApkPluginTaskLoader getInstance() {
        return instance;
    }
}
