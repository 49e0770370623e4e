package com.base.query;

public class QueryNames {
    public static String decode(String s) {
        return s;
    }

    public static String lookup(String s) {
        return s;
    }
}
