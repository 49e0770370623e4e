package com.common.keys;

public class KeyDecoder {
    public static String decode(String s) {
        return s;
    }
}
