package com.app.migration.loader;

enum LoginStatusResolverHolder {
    INSTANCE;

    private final LoginStatusResolver instance = new LoginStatusResolver();

    LoginStatusResolver get() {
        return instance;
    }
}
