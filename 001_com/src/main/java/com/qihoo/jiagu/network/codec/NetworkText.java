package com.qihoo.jiagu.network.codec;

public class NetworkText {
    public static String decode(String s) {
        return s;
    }
}
