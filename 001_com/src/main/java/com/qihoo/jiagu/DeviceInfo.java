package com.qihoo.jiagu;

public interface DeviceInfo {
    int getCode();
}
