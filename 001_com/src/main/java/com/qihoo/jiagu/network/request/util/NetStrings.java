package com.qihoo.jiagu.network.request.util;

public class NetStrings {
    public static String decode(Object s) {
        return (String) s;
    }
}
