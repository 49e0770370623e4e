package com.qihoo.jiagu.db.dao2;

enum LogIosDaoHolder {
    INSTANCE;

    private final LogIosDao instance = new LogIosDao();

    LogIosDao get() {
        return instance;
    }
}
