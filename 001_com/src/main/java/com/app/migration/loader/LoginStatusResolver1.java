package com.app.migration.loader;

enum LoginStatusResolver1 {
    INSTANCE;

    private final LoginStatusResolver instance = new LoginStatusResolver();

    LoginStatusResolver get() {
        return instance;
    }
}
