package com.qihoo.jiagu.db.dao2;

enum TaskTinyDaoHolder {
    INSTANCE;

    private final TaskTinyDao instance = new TaskTinyDao();

    TaskTinyDao get() {
        return instance;
    }
}
