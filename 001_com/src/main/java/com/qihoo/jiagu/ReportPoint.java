package com.qihoo.jiagu;

public enum ReportPoint implements DeviceInfo {
    APP_EXIT,
    PUSH_OPENED,
    PUSH_SHOWN;

    @Override
    public int getCode() {
        return ordinal();
    }
}
