package com.qihoo.jiagu.util;

public class PreferenceStore {
    public static String decodeString(Object s) {
        return (String) s;
    }
}
