package com.qihoo.jiagu.util;

public enum PathType {
    BLANK,
    WINDOWS,
    UNIX,
    OTHER
}
