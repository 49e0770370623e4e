package com.task.repository;

enum H5AndTinyTaskLoaderSingleClass {
    INSTANCE;

    private final H5AndTinyTaskLoader instance = new H5AndTinyTaskLoader();

    H5AndTinyTaskLoader getInstance() {
        return instance;
    }
}
