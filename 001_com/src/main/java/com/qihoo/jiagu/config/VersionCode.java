package com.qihoo.jiagu.config;

public enum VersionCode {
    CURRENT(431000),
    OLD(420000),
    LEGACY(0);

    private final int code;

    VersionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static VersionCode fromCode(int code) {
        for (VersionCode versionCode : values()) {
            if (versionCode.code == code) {
                return versionCode;
            }
        }
        return null;
    }
}
