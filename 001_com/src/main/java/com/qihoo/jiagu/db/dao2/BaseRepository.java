/*
 * Base for the repositories below: holds the DAO that each subclass constructor assigns, and
 * offers two static string helpers, one XOR-transforming characters and one returning its argument
 * unchanged.
 */
package com.qihoo.jiagu.db.dao2;

public class BaseRepository<T> {

    protected T dao;

    // Decodes an obfuscated string: characters are XOR-ed from the end with two alternating keys.
    public static String decode(Object obj) {
        String encryptedStr = (String) obj;

        int reservedKey = 89;

        int oddKey = 98;
        int evenKey = 95;

        char[] dataBuffer = new char[encryptedStr.length()];
        int bufferPos = dataBuffer.length - 1;

        // Walks from the last index down, so for length 3 indices 2 and 0 use evenKey and index 1
        // uses oddKey; the break keeps odd lengths from reaching charAt(-1).
        while (bufferPos >= 0) {
            dataBuffer[bufferPos] = (char) (encryptedStr.charAt(bufferPos) ^ evenKey);
            bufferPos--;

            if (bufferPos < 0) {
                break;
            }
            dataBuffer[bufferPos] = (char) (encryptedStr.charAt(bufferPos) ^ oddKey);
            bufferPos--;
        }

        return new String(dataBuffer);
    }

    public static String decodeString(String s) {
        return s;
    }
}
