package com.qihoo.jiagu;

public enum ActionConstant implements DeviceInfo {
    EXECUTE,
    START;

    @Override
    public int getCode() {
        return ordinal();
    }
}
