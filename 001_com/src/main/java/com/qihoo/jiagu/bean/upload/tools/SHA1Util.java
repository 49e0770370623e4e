/*
 * Computes a lowercase hex digest of a byte array with MessageDigest, taking the algorithm name
 * from ColorTheme.decode. It also offers a standalone decoder that XORs each character with one of
 * two keys.
 */
package com.qihoo.jiagu.bean.upload.tools;

import com.qihoo.jiagu.ui.ColorTheme;
import com.qihoo.jiagu.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1工具类
 */
public class SHA1Util {

    /**
     * 
     * @param data
     *            需计算摘要的数据
     * @return 摘要的十六进制字符串
     */
    public static String sha1(byte[] data) {

        // Holds 40 zero bytes (0x2e & 0x79 = 0x28), so a failed algorithm lookup returns 80 '0'
        // characters rather than null.
        byte[] digest = new byte[0x2e&0x79];
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ColorTheme.decode(""));
            // Offset 4&3 is 0, so the whole array is hashed; a null array throws
            // NullPointerException here, outside the catch.
            messageDigest.update(data, 4&3, data.length);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.error("" + e.toString());
        }
        return encodeBytes(digest);
    }

    private static String encodeBytes(byte[] data) {
        StringBuffer str = new StringBuffer();

        for (byte b : data) {
            // 先高4位，再低4位，转成小写十六进制字符
            for (int i = 0, val; i < 2; i++) {
                if (i == 0) {
                    // The byte is sign-extended to int, but the mask keeps only bits 4-7:
                    // (byte)0xA7 gives 10, appended as 'a', then 7, appended as '7'.
                    val = b >>> 4 & 0xf;
                } else {
                    val = b & 0xf;
                }
                if (0 <= val && val <= 9) {
                    str.append((char) (0x30 + val));
                } else {
                    str.append((char) (0x61 + (val - 10)));
                }

            }
        }

        return str.toString();
    }

    // 从末尾开始，两个密钥交替异或解码字符串
    public static String decode(Object input) {
        // A non-String argument throws ClassCastException. The result has the input's length, and
        // index length-1 always takes key 113.
        String text = (String) input;
        int mask = 2;
        char[] chars = new char[text.length()];
        for (int i = text.length() - 1; i >= 0; i--) {
            chars[i] = (char) (text.charAt(i) ^ 113);
            if (--i < 0)
                break;
            chars[i] = (char) (text.charAt(i) ^ (mask));
        }
        return new String(chars);
    }
}
