package com.torsara.config.loader;

enum ConfigTinyDaoHolder {
    INSTANCE;

    private final ConfigTinyDao instance = new ConfigTinyDao();

    ConfigTinyDao get() {
        return instance;
    }
}
