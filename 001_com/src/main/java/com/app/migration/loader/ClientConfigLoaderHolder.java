package com.app.migration.loader;

enum ClientConfigLoaderHolder {
    INSTANCE;

    private final ClientConfigLoader instance = new ClientConfigLoader();

    ClientConfigLoader get() {
        return instance;
    }
}
