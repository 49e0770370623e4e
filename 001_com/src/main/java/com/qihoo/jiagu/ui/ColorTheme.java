package com.qihoo.jiagu.ui;

import lombok.Getter;

@Getter
public class ColorTheme {
    private final int first;

    private final int second;

    private final int third;

    private final int fourth;

    public ColorTheme() {
        this.first = 0;

        this.second = 0;

        this.third = 0;

        this.fourth = 0;
    }

    public ColorTheme(int first, int second, int third, int fourth) {
        this.first = first;

        this.second = second;

        this.third = third;

        this.fourth = fourth;
    }

    // walks the string from the end, XOR-ing characters alternately with two keys
    public static String decode(Object t) {
        String text = (String) t;
        int length = text.length();
        char[] chars = new char[length];
        int otherKey = 0x7d;
        int lastKey = 0x7c;
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ lastKey);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ otherKey);
            index--;
        }
        return new String(chars);
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
