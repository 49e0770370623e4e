package com.qihoo.jiagu;

public enum ReportCodes implements DeviceInfo {
    START,
    RELOAD,
    SCAN,
    AAB_CONFIG,
    REFRESH;

    @Override
    public int getCode() {
        return ordinal();
    }
}
