package com.qihoo.jiagu.db.dao2;

enum ServiceHolder {
    INSTANCE;

    private final LogHarmonyService instance = new LogHarmonyService();

    LogHarmonyService get() {
        return instance;
    }
}
