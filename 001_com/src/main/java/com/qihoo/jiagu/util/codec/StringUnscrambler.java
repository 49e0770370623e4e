package com.qihoo.jiagu.util.codec;

public class StringUnscrambler {
    public static String unscramble(String s) {
        return s;
    }
}
