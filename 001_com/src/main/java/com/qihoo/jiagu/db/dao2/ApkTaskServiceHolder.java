package com.qihoo.jiagu.db.dao2;

enum ApkTaskServiceHolder {
    INSTANCE;

    private final ApkTaskService instance = new ApkTaskService();

    ApkTaskService get() {
        return instance;
    }
}
