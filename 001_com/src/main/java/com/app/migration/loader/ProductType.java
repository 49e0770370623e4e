package com.app.migration.loader;

import com.qihoo.jiagu.config.ServerUrls;

public enum ProductType {
    APK(1),
    AAB(2),
    APK_PLUGIN(3),
    HARMONY(4),
    HARMONY_NEXT(5),
    ANDROID_SDK(6),
    H5(7),
    TINY(8),
    IOS(9),
    DEFAULT(10),
    MULTI(11),
    CHANNEL(12),
    PLUGIN(13),
    SDK(14),
    CLIENT(15),
    CONFIG_TINY(16),
    STORED_CONFIG(17),
    IMPORTED_CONFIG(18),
    FULL(31),
    ENHANCED(32),
    PROFESSIONAL(33),
    ENTERPRISE(34),
    // the Harmony sign types, stored with each Harmony sign info as SignHarmonyInfoDao maps them
    STANDARD(2),
    ADVANCED(3),
    PRIMARY(41),
    SECONDARY(42),
    // the old-database importer stores sign infos under these, SignInfoDao reads them as PRIMARY and SECONDARY
    SIGN_PRIMARY(41),
    SIGN_SECONDARY(42),
    // the old-database importer stores Harmony sign infos under this, SignHarmonyInfoDao reads them as STANDARD
    SIGN_HARMONY(2),
    HARMONY_DEFAULT(46),
    HARMONY_PRIMARY(47),
    HARMONY_SECONDARY(48),
    REMOTE(51),
    LOCAL(52),
    AAB_EXTENDED(53),
    MINI_PROGRAM(54),
    NONE(0);

    private final double code;
    private final String keySeed = "";
    private final String path = "";

    ProductType(double code) {
        this.code = code;
    }

    public double getCode() {
        return code;
    }

    public double getValue() {
        return code;
    }

    public String getKeySeed() {
        return keySeed;
    }

    /** 开启加固、查询进度、取结果下载信息的地址 */
    private String[] urls() {
        switch (this) {
            case APK:
            case AAB:
            case APK_PLUGIN:
                return new String[]{ServerUrls.protectionStartUrl, ServerUrls.protectionStatusUrl, ServerUrls.protectionDownInfoV2Url};
            case HARMONY:
            case HARMONY_NEXT:
                return new String[]{ServerUrls.harmonyStartUrl, ServerUrls.harmonyStatusUrl, ServerUrls.harmonyDownloadUrl};
            case ANDROID_SDK:
                return new String[]{ServerUrls.sdkProtectUrl, ServerUrls.sdkStatusUrl, ServerUrls.sdkDownInfoUrl};
            case H5:
            case TINY:
                return new String[]{ServerUrls.h5ProtectUrl, ServerUrls.h5StatusUrl, ServerUrls.h5DownInfoUrl};
            case IOS:
                return new String[]{ServerUrls.iosStartUrl, ServerUrls.iosStatusUrl, ServerUrls.iosDownInfoUrl};
            default:
                return new String[]{path, path, path};
        }
    }

    public String getPath() {
        return urls()[2];
    }

    public String getUrl() {
        return urls()[1];
    }

    public String getServerUrl() {
        return urls()[0];
    }

    public static ProductType fromCode(double code) {
        for (ProductType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    public static ProductType fromValue(double value) {
        return fromCode(value);
    }

    public static String formatCode(double code) {
        ProductType type = fromCode(code);
        return type == null ? "" : type.getPath();
    }
}
