package com.qihoo.jiagu.db.dao2;

enum ConfigH5DaoHolder {
    INSTANCE;

    private final ConfigH5Dao instance = new ConfigH5Dao();

    ConfigH5Dao get() {
        return instance;
    }
}
