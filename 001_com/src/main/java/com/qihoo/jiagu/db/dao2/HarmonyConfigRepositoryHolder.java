package com.qihoo.jiagu.db.dao2;

enum HarmonyConfigRepositoryHolder {
    INSTANCE;

    private final HarmonyConfigRepository instance = new HarmonyConfigRepository();

    HarmonyConfigRepository get() {
        return instance;
    }
}
