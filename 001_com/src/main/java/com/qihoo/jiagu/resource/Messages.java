package com.qihoo.jiagu.resource;

public class Messages {
    public static String decode(String s) {
        return s;
    }
}
