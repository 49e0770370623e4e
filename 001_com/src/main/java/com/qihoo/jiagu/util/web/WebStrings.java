package com.qihoo.jiagu.util.web;

public class WebStrings {
    public static String decrypt(String s) {
        return s;
    }
}
