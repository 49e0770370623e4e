package com.qihoo.jiagu.ui;

public enum ButtonStyle {
    LINE,
    CLOSE,
    SQUARE,
    BARS,
    GEAR
}
