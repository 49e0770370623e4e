package com.qihoo.jiagu.db.dao2;

enum MulApkDaoHolder {
    INSTANCE;

    private final MulApkDao instance = new MulApkDao();

    MulApkDao get() {
        return instance;
    }
}
