package com.app.core.data.sign;

enum SignHarmonyDaoHolder {
    INSTANCE;

    private final SignHarmonyDao instance = new SignHarmonyDao();

    SignHarmonyDao get() {
        return instance;
    }
}
