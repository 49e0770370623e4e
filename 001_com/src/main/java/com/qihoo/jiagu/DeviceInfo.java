package com.qihoo.jiagu;

public interface DeviceInfo {
    // Reports at or above this code also carry the latest device's details.
    DeviceInfo LEVEL = () -> 0;

    int getCode();
}
