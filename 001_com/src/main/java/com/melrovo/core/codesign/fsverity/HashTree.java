/*
 * Immutable result of a hash tree build: the root digest, the tree bytes and the parameters, set
 * through the Lombok constructor in field order.
 */
package com.melrovo.core.codesign.fsverity;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HashTree {

    public final byte[] rootHash;
    /**
     * FsVerityGenerator leaves this null when the input fits in one block.
     */
    public final byte[] tree;
    public final FsVerityParams params;

    /**
     * Decodes a string whose characters were XOR-ed with two alternating keys, starting from the end.
     */
    public static String unscramble(Object encoded) {
        String str = (String) encoded;
        char[] chars = new char[str.length()];
        int k1 = 0x6c;
        int k2 = 0x3c;
        int i = chars.length - 1;
        while (i >= 0) {
            chars[i] = (char) (str.charAt(i) ^ k1);
            i--;
            if (i >= 0) {
                chars[i] = (char) (str.charAt(i) ^ k2);
                i--;
            }
        }
        return new String(chars);
    }

    public static String decode(String s) {
        return s;
    }
}
