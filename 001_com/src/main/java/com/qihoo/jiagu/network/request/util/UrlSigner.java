package com.qihoo.jiagu.network.request.util;

public class UrlSigner {
    public static String decode(Object s) {
        return (String) s;
    }
}
