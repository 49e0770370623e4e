package com.base.text.codec.scramble;

public class TextScrambler {
    public static String unscramble(String s) {
        return s;
    }
}
