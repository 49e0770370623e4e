/*
 * Builds a length-prefixed little-endian message and provides a string helper that XORs characters
 * with two alternating keys.
 */
package com.melrovo.core.codesign.fsverity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class FsVerityUtils {

    private static final String magic = "FSVerity";
    private static final int headerLength = 0xc;

    public static byte[] buildMessage(byte version, byte[] descriptor) {
        // The 12-byte header is the 8 magic bytes, then a 2-byte version and a 2-byte descriptor
        // length.
        ByteBuffer buffer = ByteBuffer.allocate(headerLength + descriptor.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(magic.getBytes(StandardCharsets.UTF_8));
        buffer.putShort(version);
        // Only the low 16 bits of the length are kept.
        buffer.putShort((short) descriptor.length);
        buffer.put(descriptor);
        return buffer.array();
    }

    /**
     * Decodes a string whose characters were XOR-ed with two alternating keys, starting from the end.
     */
    public static String unscramble(Object encoded) {
        String str = (String) encoded;
        char[] chars = new char[str.length()];
        int k1 = 0x75;
        int k2 = (-(-0x3) ^ -(-0x5)) << -(-0x4) ^ (-(-0x3) ^ -(-0x5)) << (0x3 >> 0x1);
        // The last character always takes k1; e.g. for length 3, indices 2, 1 and 0 take k1, k2
        // and k1.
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
