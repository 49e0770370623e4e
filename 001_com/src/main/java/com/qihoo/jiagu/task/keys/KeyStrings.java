package com.qihoo.jiagu.task.keys;

public class KeyStrings {
    public static String unscramble(String s) {
        return s;
    }
}
