package com.qihoo.jiagu.util;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.SystemInfo;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.LinkedHashMap;
import java.util.Map;

import oshi.software.os.OperatingSystem;

public class SystemFingerprint {
    private static final SystemFingerprint INSTANCE = new SystemFingerprint();

    private final SystemInfo systemInfo = Session.getInstance().getPlatform();
    private Map<String, String> details;

    public static SystemFingerprint getInstance() {
        return INSTANCE;
    }

    public static SystemFingerprint getCurrent() {
        return INSTANCE;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public Switch getState() {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return new Switch(device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT));
    }

    public Switch getPolicy() {
        return new Switch(systemInfo.isMac());
    }

    public Switch getConfig() {
        return new Switch(systemInfo.isMac());
    }

    public Switch getOptions() {
        return new Switch(systemInfo.isMac());
    }

    public Switch getAccount() {
        return new Switch(AppState.isLoggedIn());
    }

    public synchronized Map<String, String> getDetails() {
        if (details == null) {
            OperatingSystem os = new oshi.SystemInfo().getOperatingSystem();
            details = new LinkedHashMap<>();
            details.put("family", os.getFamily());
            details.put("version", os.getVersionInfo().getVersion());
            details.put("bitness", String.valueOf(os.getBitness()));
        }
        return details;
    }

    public Map<String, String> getInfo() {
        return getDetails();
    }

    public SignatureInfo getSignatureInfo() {
        return new SignatureInfo(Session.getInstance().getLatestDevice(), getDetails());
    }

    public AppInfo getAppState() {
        return new AppInfo();
    }

    public Credential getCredential() {
        String token = AppState.getToken();
        return StringUtils2.isBlank(token) ? null : new Credential("", token);
    }

    public static class Switch {
        private final boolean on;

        Switch(boolean on) {
            this.on = on;
        }

        public boolean isEnabled() {
            return on;
        }

        public boolean isValid() {
            return on;
        }

        public boolean isRaiseOnOpen() {
            return on;
        }
    }

    public static class SignatureInfo {
        private final Session.Device device;
        private final Map<String, String> details;

        SignatureInfo(Session.Device device, Map<String, String> details) {
            this.device = device;
            this.details = details;
        }

        public String getIdentifier() {
            return device.getDeviceId();
        }

        public String getRawValue() {
            return device.getSerial();
        }

        public String getPrefix() {
            return details.get("family");
        }

        public String getSuffix() {
            return details.get("version");
        }
    }

    public static class AppInfo {
        public String getBundleId() {
            return AppState.getBundleId();
        }

        public String getChannelCount() {
            return String.valueOf(AppState.getChannelCount());
        }
    }

    public static class Credential {
        private final String type;
        private final String value;

        Credential(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
