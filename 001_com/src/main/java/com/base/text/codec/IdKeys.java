package com.base.text.codec;

public class IdKeys {
    public static String decodeString(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
