package com.qihoo.jiagu.db.dao2;

enum SignInfoDaoHolder {
    INSTANCE;

    private final SignInfoDao instance = new SignInfoDao();

    SignInfoDao get() {
        return instance;
    }
}
