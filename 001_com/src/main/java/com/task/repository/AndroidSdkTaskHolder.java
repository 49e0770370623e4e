package com.task.repository;

enum AndroidSdkTaskHolder {
    INSTANCE;

    private final AndroidSdkTask instance = new AndroidSdkTask();

    AndroidSdkTask get() {
        return instance;
    }
}
