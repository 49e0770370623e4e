package com.qihoo.jiagu.resource.text;

public class LocalStrings {
    public static String decode(String s) {
        return s;
    }
}
