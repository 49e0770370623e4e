package com.qihoo.jiagu;

public enum ReportCode implements DeviceInfo {
    ADD_FILES,
    REFRESH,
    CONFIG,
    BACK;

    @Override
    public int getCode() {
        return ordinal();
    }
}
