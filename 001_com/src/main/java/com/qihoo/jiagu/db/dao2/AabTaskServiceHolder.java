package com.qihoo.jiagu.db.dao2;

enum AabTaskServiceHolder {
    INSTANCE;

    private final AabTaskService instance = new AabTaskService();

    AabTaskService get() {
        return instance;
    }
}
