package com.qihoo.jiagu.db;

enum DatabaseBootstrapHolder {
    INSTANCE;

    private final DatabaseBootstrap instance = new DatabaseBootstrap();

    DatabaseBootstrap get() {
        return instance;
    }
}
