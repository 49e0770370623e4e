package com.qihoo.jiagu.network.task2.strings;

public class NetworkStringDecoder {
    public static String decode(String s) {
        return s;
    }
}
