package com.torsara.core.text;

public class TextCipher {
    public static String decode(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }
}
