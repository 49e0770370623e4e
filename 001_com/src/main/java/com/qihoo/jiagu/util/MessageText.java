package com.qihoo.jiagu.util;

public class MessageText {
    public static String decodeString(Object s) {
        return (String) s;
    }
}
