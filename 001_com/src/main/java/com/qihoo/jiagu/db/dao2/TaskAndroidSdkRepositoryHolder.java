package com.qihoo.jiagu.db.dao2;

enum TaskAndroidSdkRepositoryHolder {
    INSTANCE;

    private final TaskAndroidSdkRepository instance = new TaskAndroidSdkRepository();

    TaskAndroidSdkRepository get() {
        return instance;
    }
}
