package com.qihoo.jiagu.ui;

public enum CheckStyle {
    CHECK,
    DOT,
    SQUARE
}
