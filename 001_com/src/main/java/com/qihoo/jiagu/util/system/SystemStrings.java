package com.qihoo.jiagu.util.system;

public class SystemStrings {
    public static String decrypt(String s) {
        return s;
    }
}
