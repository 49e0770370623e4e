package com.qihoo.jiagu.db.dao2;

enum LogAabDaoHolder {
    INSTANCE;

    private final LogAabDao instance = new LogAabDao();

    LogAabDao get() {
        return instance;
    }
}
