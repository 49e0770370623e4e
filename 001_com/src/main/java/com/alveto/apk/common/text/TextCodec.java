package com.alveto.apk.common.text;

public class TextCodec {
    public static String decode(Object s) {
        return (String) s;
    }

    public static String xorDecode(String s) {
        return s;
    }
}
