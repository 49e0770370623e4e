package com.app.migration.loader;

enum ClientConfigLoader2 {
    INSTANCE;

    private final ClientConfigLoader instance = new ClientConfigLoader();

    ClientConfigLoader get() {
        return instance;
    }
}
