package com.common.resource.text.cipher;

public class ResourceDecryptor {
    public static String decrypt(String s) {
        return s;
    }
}
