package com.shared.base.panel;

public class IosPanel {
    public static String decodeText(String s) {
        return s;
    }

    public static String decode(Object s) {
        return (String) s;
    }
}
