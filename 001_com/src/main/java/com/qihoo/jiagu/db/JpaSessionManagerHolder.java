package com.qihoo.jiagu.db;

enum JpaSessionManagerHolder {
    INSTANCE;

    private final JpaSessionManager instance = new JpaSessionManager();

    JpaSessionManager get() {
        return instance;
    }
}
