package com.qihoo.jiagu.strings.cipher;

public class ResourceStrings {
    public static String unscramble(String s) {
        return s;
    }
}
