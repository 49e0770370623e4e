package com.qihoo.jiagu;

import oshi.PlatformEnum;

public class SystemInfo {
    private final PlatformEnum platform = oshi.SystemInfo.getCurrentPlatform();

    public boolean isWindows() {
        return platform == PlatformEnum.WINDOWS;
    }

    public boolean isMac() {
        return platform == PlatformEnum.MACOS;
    }

    public boolean isMacOs() {
        return isMac();
    }

    public boolean isLinux() {
        return platform == PlatformEnum.LINUX;
    }

    public String getOsVersion() {
        return System.getProperty("os.version");
    }

    public String getOsName() {
        return System.getProperty("os.name");
    }
}
