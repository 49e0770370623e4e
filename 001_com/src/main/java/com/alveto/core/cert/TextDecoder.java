package com.alveto.core.cert;

public class TextDecoder {
    public static String decode(Object s) {
        return (String) s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decodeString2(Object s) {
        return (String) s;
    }
}
