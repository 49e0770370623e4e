/*
 * Reads the first 8 bytes of a plain file or of a named zip entry and renders them as lowercase
 * hex, two digits per byte, so 8 bytes give 16 chars. Both readers fill a fixed 8-byte buffer and
 * pass it to toHex, and both log errors instead of throwing, except for the argument check in
 * readZipEntryBytes.
 */
package com.qihoo.jiagu.util;

import com.alveto.core.cert.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @file: FileHelper.java
 * @description: 文件工具类
 */
public class FileHelper {
    public static final String EMPTY_VALUE = "";
    public static final String EMPTY_KEY = "";

    /**
     * Returns null for a null or empty array. Each byte is masked with 255 to drop sign extension,
     * so byte -1 becomes "ff" and byte 10 is padded to "0a"; the loop stops after maxLen bytes, so
     * maxLen 3 over 8 bytes yields 6 chars.
     */
    private static final String toHex(byte[] bArr, int maxLen) {
        StringBuilder sb = new StringBuilder();
        if (bArr == null || bArr.length <= 0) {
            return null;
        }
        for (int index = 0; index < bArr.length; index++) {
            String hexString = Integer.toHexString(bArr[index] & 255);
            if (hexString.length() < 2) {
                sb.append(0);
            }
            sb.append(hexString);
            if (index == maxLen - 1) {
                break;
            }
        }
        return sb.toString();
    }

    public static String readZipEntryHex(String str, String str2) {
        // Null only when the reader returns null; otherwise the hex of the 8-byte buffer.
        byte[] bytes = readZipEntryBytes(str, str2, 8);
        if (bytes == null) {
            return null;
        }
        return toHex(bytes, bytes.length);
    }

    /**
     * Throws a RuntimeException for a blank path or a zero length. Entries are scanned in zip
     * order and the first whose name ends with str2 is read into the buffer; if none matches, or
     * an exception is logged, the zero-filled buffer is returned as is.
     */
    private static byte[] readZipEntryBytes(String str, String str2, int i) {
        if (StringUtils2.isBlank(str) || i == 0) {
            throw new RuntimeException(StringDecoder.decode(""));
        }
        ZipFile zipFile = null;
        InputStream inputStream = null;
        byte[] buffer = new byte[i];
        try {
            zipFile = new ZipFile(str);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            if (entries == null) {
                return null;
            }
            while (entries.hasMoreElements()) {
                ZipEntry nextElement = entries.nextElement();
                inputStream = zipFile.getInputStream(nextElement);
                if (inputStream == null) {
                    return null;
                }
                String name = nextElement.getName();
                if (name == null) {
                    return null;
                }
                if (name.endsWith(str2)) {
                    // A single read may fill fewer than i bytes, leaving the rest of the buffer
                    // zero.
                    inputStream.read(buffer);
                    break;
                }
            }
            return buffer;
        } catch (Exception e) {
            Log.error("" + e.toString());
            return buffer;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
                Log.error("" + e2.toString());
            }
        }
    }

    /**
     * Reads up to the first 8 bytes; a file shorter than that leaves trailing zero bytes, so the
     * hex is still 16 chars. Returns null only when opening or reading throws an IOException,
     * which is logged.
     */
    public static final String readFileHex(File file) {
        String str = null;
        byte[] bArr = new byte[8];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            inputStream.read(bArr);
            str = toHex(bArr, bArr.length);
        } catch (IOException e) {
            Log.error(e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    Log.error(e2.toString());
                }
            }
        }
        return str;
    }
}
