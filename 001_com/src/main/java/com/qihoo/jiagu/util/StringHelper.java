package com.qihoo.jiagu.util;

public class StringHelper {
    public static String decodeString(String s) {
        return s;
    }
}
