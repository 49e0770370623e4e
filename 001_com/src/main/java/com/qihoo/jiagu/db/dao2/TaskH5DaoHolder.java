package com.qihoo.jiagu.db.dao2;

enum TaskH5DaoHolder {
    INSTANCE;

    private final TaskH5Dao instance = new TaskH5Dao();

    TaskH5Dao get() {
        return instance;
    }
}
