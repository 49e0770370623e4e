package com.shared.product.model.text;

public class TextBuilder {
    public static String build(String s) {
        return s;
    }
}
