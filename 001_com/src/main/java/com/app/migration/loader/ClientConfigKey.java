package com.app.migration.loader;

public enum ClientConfigKey {
    APK(""),
    MULTI_CHANNEL(""),
    RETRY(""),
    APK_ENABLED(""),
    H5(""),
    H5_EXTENDED(""),
    APK_PLUGIN(""),
    HARMONY(""),
    HARMONY_EXTENDED(""),
    HARMONY_NEXT(""),
    HARMONY_NEXT_EXTENDED(""),
    IOS(""),
    SDK(""),
    AAB(""),
    AAB_EXTENDED(""),
    PRIMARY_SIGN(""),
    PRIMARY_SIGN_ENABLED(""),
    SECONDARY_SIGN(""),
    SECONDARY_SIGN_ENABLED(""),
    HARMONY_SIGN(""),
    HARMONY_DEFAULT_SIGN("");

    private final String key;

    ClientConfigKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static ClientConfigKey fromKey(String key) {
        for (ClientConfigKey configKey : values()) {
            if (configKey.key.equals(key)) {
                return configKey;
            }
        }
        return null;
    }
}
