package com.qihoo.jiagu.util;

public class PreferenceHelper {
    public static String decodeString(Object s) {
        return (String) s;
    }
}
