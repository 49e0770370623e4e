package com.qihoo.jiagu.common.codec;

public class CryptoDigest {
    public static String decode(String s) {
        return s;
    }
}
