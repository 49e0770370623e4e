package com.qihoo.jiagu.events;

enum CallbackGroupHolder {
    INSTANCE;

    private final CallbackGroup instance = new CallbackGroup();

    CallbackGroup get() {
        return instance;
    }
}
