package com.alveto.core.cert;

public class StringDecoder {
    public static String decode(Object s) {
        return (String) s;
    }

    public static String decodeString(Object s) {
        return (String) s;
    }

    public static String reverseXorChars(String s) {
        return s;
    }
}
