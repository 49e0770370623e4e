package com.qihoo.jiagu.res;

public class StringTable {
    public static String decode(String s) {
        return s;
    }
}
