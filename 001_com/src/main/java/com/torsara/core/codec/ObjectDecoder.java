package com.torsara.core.codec;

public class ObjectDecoder {
    public static String decode(Object s) {
        return (String) s;
    }

    public static String xorDecode(Object s) {
        return (String) s;
    }
}
