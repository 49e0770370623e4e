package com.qihoo.jiagu.util;

import com.qihoo.jiagu.SystemInfo;

import oshi.hardware.ComputerSystem;

public class Session {
    private static final Session INSTANCE = new Session();

    private final SystemInfo systemInfo = new SystemInfo();
    private Device latestDevice;

    public static Session getInstance() {
        return INSTANCE;
    }

    public SystemInfo getPlatform() {
        return systemInfo;
    }

    public SystemInfo getConfig() {
        return systemInfo;
    }

    public synchronized Device getCurrentDevice() {
        latestDevice = new Device();
        return latestDevice;
    }

    public synchronized Device getLatestDevice() {
        return latestDevice != null ? latestDevice : getCurrentDevice();
    }

    public static class Device {
        private final String model;
        private final String brand;
        private final String release;
        private final String deviceId;
        private final String serial;
        private final String sdkVersion;
        private final String abi;

        Device() {
            oshi.SystemInfo si = new oshi.SystemInfo();
            ComputerSystem cs = si.getHardware().getComputerSystem();
            model = cs.getModel();
            brand = cs.getManufacturer();
            release = si.getOperatingSystem().getVersionInfo().getVersion();
            deviceId = cs.getHardwareUUID();
            serial = cs.getSerialNumber();
            sdkVersion = System.getProperty("java.version");
            abi = System.getProperty("os.arch");
        }

        public String getModel() {
            return model;
        }

        public String getBrand() {
            return brand;
        }

        public String getRelease() {
            return release;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getSerial() {
            return serial;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public String getAbi() {
            return abi;
        }
    }
}
