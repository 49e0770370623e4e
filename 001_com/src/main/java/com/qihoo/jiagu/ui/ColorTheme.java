/*
 * Keeps four read-only ints named top, left, bottom and right, all zero by default, and offers
 * static string helpers.
 */
package com.qihoo.jiagu.ui;

import lombok.Getter;

@Getter
public class ColorTheme {
    private final int top;

    private final int left;

    private final int bottom;

    private final int right;

    public ColorTheme() {
        this.top = 0;

        this.left = 0;

        this.bottom = 0;

        this.right = 0;
    }

    public ColorTheme(int top, int left, int bottom, int right) {
        this.top = top;

        this.left = left;

        this.bottom = bottom;

        this.right = right;
    }

    // walks the string from the end, XOR-ing characters alternately with two keys
    public static String decode(Object t) {
        // A non-String argument throws ClassCastException here, and null throws on length().
        String text = (String) t;
        int length = text.length();
        char[] chars = new char[length];
        int otherKey = 0x7d;
        int lastKey = 0x7c;
        int index = length - 1;
        while (index >= 0) {
            // Characters are taken from the end, so the last one always uses lastKey. For length
            // 3, index 2 uses lastKey, 1 uses otherKey and 0 uses lastKey.
            chars[index] = (char) (text.charAt(index) ^ lastKey);
            index--;
            // Stops after the first character when the length is odd.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ otherKey);
            index--;
        }
        return new String(chars);
    }

    /**
     * Returns its argument unchanged, as does unscramble.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
