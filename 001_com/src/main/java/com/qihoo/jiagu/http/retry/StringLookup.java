package com.qihoo.jiagu.http.retry;

public class StringLookup {
    public static String decode(String s) {
        return s;
    }

    public static String lookup(String s) {
        return s;
    }
}
