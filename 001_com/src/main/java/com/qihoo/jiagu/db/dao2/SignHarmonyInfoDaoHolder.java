package com.qihoo.jiagu.db.dao2;

enum SignHarmonyInfoDaoHolder {
    INSTANCE;

    private final SignHarmonyInfoDao instance = new SignHarmonyInfoDao();

    SignHarmonyInfoDao get() {
        return instance;
    }
}
