package com.app.core.data.sign;

enum SignDaoHolder {
    INSTANCE;

    private final SignDao instance = new SignDao();

    SignDao get() {
        return instance;
    }
}
