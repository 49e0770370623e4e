package com.qihoo.jiagu.util;

public class StringCodec {
    public static String decode(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }
}
