package com.qihoo.jiagu;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

public class AppConfig {
    @Setter
    @Getter
    private String channel;
    @Getter(AccessLevel.PUBLIC)
    @Setter(AccessLevel.PUBLIC)
    private int buildCode;

    AppConfig() {}

    public static AppConfig getInstance() {
        return AppConfigHolder.INSTANCE.get();
    }

    // XORs the characters from the end backwards, alternating between two keys
    public static String decodeText(Object obj) {
        String text = (String) obj;
        int length = text.length();
        char[] chars = new char[length];
        int lastKey = 15;
        int otherKey = 116;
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
}
