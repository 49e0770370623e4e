package com.torsara.common.text;

public class ResourceDecoder {
    public static String decode(String s) {
        return s;
    }
}
