package com.base.util.text;

public class ParamNames {
    public static String decode(String s) {
        return s;
    }

    public static String decodeName(String s) {
        return s;
    }

    public static String getParamName(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }
}
