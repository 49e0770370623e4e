package com.qihoo.jiagu.http.common;

public class HeaderKeys {
    public static String decode(String s) {
        return s;
    }

    public static String g(String s) {
        return s;
    }
}
