package com.torsara.common.assets;

public class ResourceNames {
    public static String decode(Object s) {
        return (String) s;
    }
}
