package com.qihoo.jiagu.util;

public class MessageDecoder {
    public static String decode(String s) {
        return s;
    }
}
