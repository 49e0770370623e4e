package com.qihoo.jiagu.ui2;

enum NamedCacheHolder {
    INSTANCE;

    private final NamedCache instance = new NamedCache();

    NamedCache get() {
        return instance;
    }
}
