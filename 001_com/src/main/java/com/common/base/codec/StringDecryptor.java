package com.common.base.codec;

public class StringDecryptor {
    public static String decrypt(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
