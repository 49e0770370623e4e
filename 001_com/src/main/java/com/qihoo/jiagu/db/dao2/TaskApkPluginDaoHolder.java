package com.qihoo.jiagu.db.dao2;

enum TaskApkPluginDaoHolder {
    INSTANCE;

    private final TaskApkPluginDao instance = new TaskApkPluginDao();

    TaskApkPluginDao get() {
        return instance;
    }
}
