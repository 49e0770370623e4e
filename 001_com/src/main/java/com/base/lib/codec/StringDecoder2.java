package com.base.lib.codec;

public class StringDecoder2 {
    public static String decode(Object s) {
        return (String) s;
    }
}
