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

    /**
     * Whether a size or offset is a multiple of the 4096-byte page.
     */
    public static boolean isValid(long value) {
        return value % 4096 == 0;
    }
}
