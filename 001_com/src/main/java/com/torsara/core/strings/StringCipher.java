package com.torsara.core.strings;

public class StringCipher {
    public static String unmask(String s) {
        return s;
    }
}
