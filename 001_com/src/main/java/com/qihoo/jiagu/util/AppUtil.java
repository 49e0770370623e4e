package com.qihoo.jiagu.util;

public class AppUtil {
    public static String decode(String s) {
        return s;
    }
}
