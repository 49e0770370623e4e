/*
 * Static helpers that hash bytes to a lowercase hex string, split an int into bytes and reverse a
 * two-key character XOR; they share no state.
 */
package com.qihoo.jiagu.crash.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * Returns null instead of throwing when the requested algorithm is not available.
     */
    public static String digestHex(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(input);
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Little-endian order: 0x12345678 yields the bytes 0x78, 0x56, 0x34, 0x12.
     */
    public static byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) ((value >>  0) & 0xFF);
        result[1] = (byte) ((value >>  8) & 0xFF);
        result[2] = (byte) ((value >> 16) & 0xFF);
        result[3] = (byte) ((value >> 24) & 0xFF);
        return result;
    }

    // XORs the characters from the end with two alternating keys
    public static String decode(Object arg) {
        String source = (String) arg;
        int len = source.length();
        char[] target = new char[len];
        // Same backward walk as CrashReporter.decode, but the last character uses 18 and the one
        // before it 16, alternating toward index 0.
        for (int i = len - 1; i >= 0; ) {
            target[i] = (char) (source.charAt(i--) ^ 18);
            if (i < 0) break;
            target[i] = (char) (source.charAt(i--) ^ 16);
        }
        return new String(target);
    }

    private static String toHex(byte[] digest) {
        StringBuilder result = new StringBuilder(digest.length * 2);

        for (int i = 0, n = digest.length; i < n; i++) {
            byte b = digest[i];
            // Pads values below 0x10 so each byte takes exactly two characters, e.g. 0x0a gives
            // 0a; masking with 0xFF turns a negative byte such as -1 into ff.
            if ((b & 0xFF) < 0x10) {
                result.append("0");
            }
            result.append(Integer.toHexString(b & 0xFF));
        }
        return result.toString();
    }
}
