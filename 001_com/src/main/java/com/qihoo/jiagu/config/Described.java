package com.qihoo.jiagu.config;

public interface Described {
    String getText();
    int getCode();
}
