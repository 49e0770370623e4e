package com.qihoo.jiagu.config;

public enum SignType {
    UNDETECTED,
    DETECTED
}
