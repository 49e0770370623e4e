package com.common.util.text;

public class MessageCatalog {
    public static String text(String s) {
        return s;
    }

    public static String getMessage(String s) {
        return s;
    }

    public static String getString(String s) {
        return s;
    }
}
