/*
 * Computes hex or Base64 digests of files, streams, byte arrays and strings, some through
 * MessageDigest instances whose algorithm names come from literals or StringDecryptor, others
 * through Commons Codec's DigestUtils. Several methods catch failures, log them and return an
 * empty result (null for getBytesDigestBase64), so callers learn of a failure only from the return
 * value. The stream and file digest methods share getDigest for the algorithm and toHexChars for
 * the output format.
 */
package com.qihoo.jiagu.util;

import com.common.base.codec.StringDecryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;

public class Md5Util {

    private static final String EMPTY = "";

    private static final int BUFFER_SIZE = 8192;

    /**
     * 获取文件的 md5 值
     *
     * @param filePath 文件的 filePath
     * @return 文件 MD5 值
     */
    public static String getFileMd5(String filePath) {

        String md5 = "";

        // try-with-resources closes the file even when hashing fails; an unreadable or missing
        // path is logged and the initial value is returned.
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {

            md5 = getStreamMd5(fileInputStream);

        } catch (Exception e) {

            Log.errorWithTags(e);

        }

        return md5;
    }

    /**
     * 获得输入流的摘要值
     *
     * @param iS 输入流
     * @return 摘要值
     */
    public static String getStreamDigest(InputStream iS) {
        String sha = "";

        try {
            MessageDigest messagedigest = getDigest();
            int length;
            byte[] bufferBytes = new byte[BUFFER_SIZE];

            // The stream is read in 8192-byte chunks until read returns -1; it is closed just
            // below only when every read succeeds, so on an exception the caller still owns the
            // open stream.
            while ((length = iS.read(bufferBytes)) != -1) {
                messagedigest.update(bufferBytes, 0, length);
            }

            // 确保关闭
            iS.close();

            // toHexChars uses only the first 16 bytes of the digest, so the result is always 32
            // hex chars.
            sha = toHexChars(messagedigest.digest());
        } catch (Exception e) {
            Log.errorWithTags(e);
        }

        return sha;
    }

    /**
     * 获得输入流的 MD5 值
     *
     * @param iS 输入流
     * @return 获得输入流的 MD5 值
     */
    public static String getStreamMd5(InputStream iS) {

        String md5 = "";

        try {
            md5 = DigestUtils.md5Hex(iS);
        } catch (Exception e) {
            Log.errorWithTags(e);
        }

        return md5;
    }

    /**
     * 获取文件的摘要值
     *
     * @param fileStr filePath
     * @return 文件摘要值
     */
    public static String getFileDigest(String fileStr) {
        String sha = "";

        try {
            File f = new File(fileStr);
            // A path that does not exist is not an error here: the initial value is returned
            // without logging.
            if (f.exists()) {
                MessageDigest messagedigest = getDigest();
                FileInputStream fileinputstream = new FileInputStream(f);
                int length;
                byte[] bufferBytes = new byte[BUFFER_SIZE];

                while ((length = fileinputstream.read(bufferBytes)) != -1) {
                    messagedigest.update(bufferBytes, 0, length);
                }

                // 关闭输入流
                fileinputstream.close();

                sha = toHexChars(messagedigest.digest());
            }
        } catch (Exception e) {
            Log.errorWithTags(e);
        }

        return sha;
    }

    // 将 byte[] 的前 16 个字节转换为 16 进制字符串
    private static String toHexChars(byte[] md) {
        char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'
        };

        // Each of the 16 bytes yields two chars, high nibble first; for byte 0xAB (-85) the
        // sign-extended int shifted by 4 and masked with 0xf gives 10, so 'a', and the low nibble
        // 11 gives 'b'.
        int j = 16;
        char[] str = new char[j * 2];
        int k = 0;

        for (int i = 0; i < j; i++) {
            byte byte0 = md[i];
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }

        return new String(str);
    }

    /**
     * 获得字节数组摘要的 Base64 编码
     */
    public static String getBytesDigestBase64(byte[] bytes) {
        String info = null;

        try {
            // Only NoSuchAlgorithmException is caught, which leaves info null; a null array is not
            // handled here.
            MessageDigest digest = MessageDigest.getInstance(StringDecryptor.decrypt(""));
            digest.update(bytes, 0, bytes.length);
            byte[] digestBytes = digest.digest();
            info = Base64.getEncoder().encodeToString(digestBytes);
        } catch (NoSuchAlgorithmException e) {

            Log.error("" + e.toString());

        }

        return info;
    }

    /**
     * 生成一个短的数据对应的 hash 值，方法是先生成摘要的 16 进制串，然后截取其中一部分
     *
     * @return 返回的短串，16 进制串的第 8 到第 24 个字符
     */
    public static String getShortMd5(String data) {
        String md5 = getStringDigestHex(data);
        try {
            // 为空的 short md5 就置为空白吧
            if (StringUtils2.isBlankString(md5, true)) {

                return "";
            }

            // Chars 8 to 23 of the hex digest give a 16-char string; a digest string shorter than
            // 24 chars throws here and is turned into the fallback below.
            return md5.substring(8, 24);
        } catch (Exception e) {

            Log.error("Gen short md5 failed: " + e.toString());

            return "";
        }
    }

    /**
     * 获取字符串的摘要值
     *
     * @param str 字符串
     * @return 16 进制摘要值
     */
    public static String getStringDigestHex(String str) {
        String retStr = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            // getBytes() uses the platform default charset, unlike getStringUtf8DigestHex, so
            // non-ASCII input can hash differently in the two methods.
            byte[] digest = messageDigest.digest(str.getBytes());
            StringBuilder hexString = new StringBuilder(40);

            for (byte b : digest) {
                // A byte whose high nibble is zero gives a single char from toHexString, so a '0'
                // is prepended; byte 0x0a becomes "0a", not "a".
                if (((0xff & b) >> 4) == 0) {

                    hexString.append("0").append(Integer.toHexString(0xFF & b));

                } else {
                    hexString.append(Integer.toHexString(0xFF & b));
                }
            }

            retStr = hexString.toString();
        } catch (NoSuchAlgorithmException e) {

            Log.error("" + e.toString());

        }

        return retStr;
    }


    /**
     * 字符串（UTF-8 编码）的摘要值
     *
     * @param strValue 字符串的内容
     * @return 16 进制摘要串
     */
    public static String getStringUtf8DigestHex(String strValue) {
        try {
            MessageDigest instance = MessageDigest.getInstance("");
            instance.update(strValue.getBytes("UTF-8"));
            byte[] md5 = instance.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : md5) {
                int num = b;
                // Adding 256 maps a signed byte to 0..255, so -1 becomes 255 and prints as "ff";
                // values below 16 get a leading zero.
                if (num < 0) {
                    num += 256;
                }
                if (num < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(num));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shared by getStreamDigest and getFileDigest; the exception reaches them, and both catch and
     * log it.
     */
    private static MessageDigest getDigest() throws NoSuchAlgorithmException {

        return MessageDigest.getInstance("");

    }

    /**
     * Delegates to Commons Codec's SHA-256 with no exception handling in this method.
     */
    public static String getStringSha256Hex(String str) {
        return DigestUtils.sha256Hex(str);
    }

    public static String getStringMd5Hex(String str) {
        return DigestUtils.md5Hex(str);
    }
}
