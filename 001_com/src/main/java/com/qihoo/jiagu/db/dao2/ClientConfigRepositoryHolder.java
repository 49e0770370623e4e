package com.qihoo.jiagu.db.dao2;

enum ClientConfigRepositoryHolder {
    INSTANCE;

    private final ClientConfigRepository instance = new ClientConfigRepository();

    ClientConfigRepository get() {
        return instance;
    }
}
