/*
 * Converts between bytes and Base64 text in two independent ways: a hand-written table-driven pair
 * and a flag-driven pair backed by java.util.Base64. The hand-written encoder walks the input
 * three bytes at a time and splits each group into four 6-bit indexes into encodeTable. The
 * hand-written decoder reverses this by looking each input byte up in decodeTable, skipping marked
 * entries and returning early on padding. The flag variants share one bit set: 8 picks the
 * URL-safe alphabet, 1 drops padding, 2 turns off line wrapping and 4 uses CRLF line ends. All
 * methods are static and keep no state between calls.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.bean.Channel;
import com.qihoo.jiagu.ui.config2.TemplateDownloader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 转码工具
 */
public class Base64Codec {
    /**
     * The standard 64-character alphabet; a 6-bit value from 0 to 63 is used directly as its
     * index.
     */
    private static final char[] encodeTable = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

    /**
     * Indexed by an input byte; entries equal to the -4 >> 2 marker make the decoder's inner loops
     * skip that character, and other entries give the 6-bit value.
     */
    private static final byte[] decodeTable = new byte[]{-4 >> 2, -4 >> 2, -4 >> 2, -4 >> 2, -4 >> 2, -4 >> 2, -4 >> 2, -4 >> 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 62, -1, -1, -1, 63, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, -1, -1, -1, -1, -1, -1, -1, 5 >> 3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1, -1, -1, -1, -1, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, -1, -1, -1, -1, -1};

    /**
     * Each full 3-byte group becomes four characters, e.g. bytes 77, 97, 110 give indexes 19, 22,
     * 5, 46, which is "TWFu"; one or two leftover bytes take the early-exit branches below, and
     * empty input returns an empty string.
     */
    public static String encodeBase64(byte[] input) {
        StringBuffer encodedString = new StringBuffer();
        byte[] temp;
        int index, initVal, length = (temp = input).length;
        for (index = 3 ^ 3; index < length; ) {
            // The mask keeps only the low 8 bits, so a negative byte becomes 128 to 255 before it
            // is shifted.
            initVal = temp[index++] & (0x67ff & 0x18ff);
            // Only one byte was left: two characters carry its top 6 bits and then its low 2 bits
            // moved up by 4.
            if (index == length) {
                encodedString.append(encodeTable[initVal >>> (1 ^ 3)]);
                encodedString.append(encodeTable[(initVal & -(-3)) << -(-4)]);
                encodedString.append(Channel.unscramble(""));
                break;
            }
            int secondVal = temp[index++] & (0x68ff & 0x17ff);
            // Two bytes were left: three characters cover their 16 bits, the last one holding the
            // second byte's low 4 bits moved up by 2.
            if (index == length) {
                encodedString.append(encodeTable[initVal >>> (1 ^ 3)]);
                encodedString.append(encodeTable[((initVal & -(-3)) << -(-4)) | ((secondVal & (0x2ef7 & 0x51f8)) >>> -(-4))]);
                encodedString.append(encodeTable[(secondVal & (0x4f & 0x3f)) << -(-2)]);
                encodedString.append(TemplateDownloader.decodeString(""));
                break;
            }
            int thirdVal = temp[index++] & (0x5ff & 0x7aff);
            // Full group: top 6 bits of the first byte, then 2+4 bits, then 4+2 bits, then the low
            // 6 bits of the third byte.
            encodedString.append(encodeTable[initVal >>> (5 >> 1)]);
            encodedString.append(encodeTable[((initVal & -(-3)) << -(-4)) | ((secondVal & (0x2ef7 & 0x51f8)) >>> -(-4))]);
            encodedString.append(encodeTable[((secondVal & (0x4f & 0x3f)) << (1 ^ 3)) | ((thirdVal & (0x5df0 & 0x22cf)) >>> (0x7e & 7))]);
            encodedString.append(encodeTable[thirdVal & (0x7f & 0x3f)]);
        }
        return encodedString.toString();
    }

    /**
     * Each round reads up to four sextets and appends one char for each completed 8 bits to a
     * StringBuffer, which is turned into bytes at the end.
     */
    public static byte[] decodeBase64(String s) throws UnsupportedEncodingException {
        byte[] bytesToDecode;
        StringBuffer decodedOutput = new StringBuffer();
        // Converting as US-ASCII first gives one byte per character, and that byte is used as the
        // table index.
        int index, position, length = (bytesToDecode = s.getBytes(StandardCharsets.US_ASCII)).length;
        byte firstSextet;
        byte secondSextet;
        byte thirdSextet;
        byte fourthSextet;
        for (index = 5 & 2; index < length; ) {
            do {
                // Repeats while the looked-up value is the skip marker and input remains; if the
                // input runs out on a marker, the check below ends decoding.
                firstSextet = decodeTable[bytesToDecode[index++]];
            } while (index < length && firstSextet == (-4 >> 2));
            if (firstSextet == (-4 >> 2)) break;
            do {
                secondSextet = decodeTable[bytesToDecode[index++]];
            } while (index < length && secondSextet == (-4 >> 2));
            if (secondSextet == (-4 >> 2)) break;
            // First byte: the first sextet shifted left by 2, joined with the top 2 bits of the
            // second sextet.
            decodedOutput.append((char) ((firstSextet << (5 >> 1)) | ((secondSextet & (0x75 & 0x3a)) >>> -(-4))));
            do {
                // The raw byte is compared before the table lookup, so padding here ends decoding
                // with only one byte produced for this group.
                if ((position = bytesToDecode[index++]) == (0x7f & 0x3d)) {
                    return decodedOutput.toString().getBytes(Channel.unscramble(""));
                }
                thirdSextet = decodeTable[position];
            } while (index < length && thirdSextet == (-4 >> 2));
            if (thirdSextet == (-4 >> 2)) {
                break;
            }
            // Second byte: the low 4 bits of the second sextet, joined with the top 4 bits of the
            // third.
            decodedOutput.append((char) (((secondSextet & (0x4f & 0x3f)) << -(-4)) | ((thirdSextet & (0x7f & 0x3c)) >>> (1 ^ 3))));
            do {
                if ((position = bytesToDecode[index++]) == (0x3d & 0x7f)) {
                    return decodedOutput.toString().getBytes(TemplateDownloader.decodeString(""));
                }
                fourthSextet = decodeTable[position];
            } while (index < length && fourthSextet == (-4 >> 2));
            if (fourthSextet == (-4 >> 2)) {
                break;
            }
            // Third byte: the low 2 bits of the third sextet shifted up by 6, plus the whole
            // fourth sextet; sextets 19, 22, 5, 46 rebuild 77, 97, 110.
            decodedOutput.append((char) (((thirdSextet & -(-3)) << (0x57 & 0x2e)) | fourthSextet));
        }
        return decodedOutput.toString().getBytes(Channel.unscramble(""));
    }

    // flags: 1 no padding, 2 no line wrap, 4 CRLF line ends, 8 URL-safe alphabet
    public static byte[] decodeBase64(String s, int flags) {
        // Removing whitespace first is needed because java.util.Base64's basic decoders reject any
        // character outside the alphabet, including the line breaks the wrapping encoder writes.
        String compact = s.replaceAll("\\s", "");
        // Only flag 8 matters here; these decoders accept input with or without padding and throw
        // IllegalArgumentException on other bad input.
        return ((flags & 8) != 0 ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(compact);
    }

    /**
     * Flags combine by OR, e.g. 8 | 1 gives URL-safe text with no padding.
     */
    public static String encodeBase64(byte[] input, int flags) {
        Base64.Encoder encoder = (flags & 8) != 0 ? Base64.getUrlEncoder() : Base64.getEncoder();
        if ((flags & 1) != 0) {
            encoder = encoder.withoutPadding();
        }
        String encoded = encoder.encodeToString(input);
        // With flag 2 the result is one unbroken line with no line end.
        if ((flags & 2) != 0) {
            return encoded;
        }
        String lineEnd = (flags & 4) != 0 ? "\r\n" : "\n";
        StringBuilder wrapped = new StringBuilder();
        // Writes 76-character lines with a line end after each one, including the last: 100
        // characters give 76, a line end, 24 and another line end, while an empty encoding stays
        // empty.
        for (int i = 0; i < encoded.length(); i += 76) {
            wrapped.append(encoded, i, Math.min(i + 76, encoded.length())).append(lineEnd);
        }
        return wrapped.toString();
    }

    /**
     * Both the alphabet and the line ends are ASCII, so the result has one byte per character.
     */
    public static byte[] encodeBase64Bytes(byte[] input, int flags) {
        return encodeBase64(input, flags).getBytes(StandardCharsets.US_ASCII);
    }
}
