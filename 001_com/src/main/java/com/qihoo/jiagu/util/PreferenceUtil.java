package com.qihoo.jiagu.util;

public class PreferenceUtil {
    public static String decodeString(Object s) {
        return (String) s;
    }
}
