package com.qihoo.jiagu.db.dao2;

enum HarmonyTaskServiceHolder {
    INSTANCE;

    private final HarmonyTaskService instance = new HarmonyTaskService();

    HarmonyTaskService get() {
        return instance;
    }
}
