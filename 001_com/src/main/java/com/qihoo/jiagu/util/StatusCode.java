package com.qihoo.jiagu.util;

public enum StatusCode {
    SUPPORTED_PRIMARY(10100),
    SUPPORTED_SECONDARY(10200),
    SPECIAL_PRIMARY(10300),
    SPECIAL_SECONDARY(10400);

    private final int code;
    private final String name = "";

    StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
