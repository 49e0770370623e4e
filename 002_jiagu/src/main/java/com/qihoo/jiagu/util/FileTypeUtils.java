/*
 * Reads the first bytes of a file, or of an entry inside a zip, and renders them as lowercase hex
 * so callers can compare them with the header constants here. getFileHexByFile and
 * getFileHeaderHexByZip both pass their raw bytes to getFileHeaderHexString, and
 * ApkUtil.isValidApk uses the file form with APK_HEADER_HEX. main exercises the ApkUtil signature
 * and keystore helpers.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.db.ApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.TextUtils;

public class FileTypeUtils {

    /**
     * DEX
     */
    public static final String DEX_HEADER_HEX = "6465780A30333500";

    /**
     * APK(ZIP)
     */
    public static final String APK_HEADER_HEX = "504b0304";

    /**
     * 读取文件的前8字节16进制
     * 
     * @param file
     * @return
     */
    public final static String getFileHexByFile(File file) {
        // Reads up to 8 bytes; a shorter file leaves the rest of the buffer zero, so it still
        // yields 16 hex digits ending in 00 pairs. Null is returned when opening or reading fails.
        String FILETYPE = null;
        byte[] b = new byte[8];

        InputStream is = null;
        try {

            is = new FileInputStream(file);
            is.read(b);

            FILETYPE = getFileHeaderHexString(b, b.length);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return FILETYPE;
    }

    /**
     * 将byte数组转成16进制字符串
     * 
     * @param bytes
     * @param count
     * @return
     */
    public final static String getFileHeaderHexString(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        // Null or empty input gives null rather than an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {

            // Masking turns a negative byte into 0 to 255, so -1 becomes "ff", and single-digit
            // values get a leading zero, so 0x0A becomes "0a".
            int v = bytes[i] & 0xFF;

            String hv = Integer.toHexString(v);

            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);

            // Stops after count bytes; a count of 0 or one larger than the array never matches, so
            // every byte is converted.
            if (i == count - 1) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * 获取zip文件中某个文件的前8字节16进制
     * 
     * @param zipPath
     * @param fileName 需要取前8字节的文件名称
     * @return
     */
    public static String getFileHeaderHexByZip(String zipPath, String fileName) {
        String strFileHeaderByZip = null;
        byte[] bytes;
        // Null only when the byte lookup returns null; otherwise all 8 bytes are converted, zero
        // bytes included.
        bytes = getFileHeaderByZip(zipPath, fileName, 8);

        if (bytes == null) {
            return null;
        }
        strFileHeaderByZip = getFileHeaderHexString(bytes, bytes.length);

        return strFileHeaderByZip;
    }

    /**
     * 获取zip文件中某个文件指定长度的Header字节
     * 
     * @param zipPath
     * @param fileName 文件名称
     * @param length 长度
     * @return
     */
    public static byte[] getFileHeaderByZip(String zipPath, String fileName, int length) {
        // A blank path or a zero length is rejected with an unchecked exception instead of a null
        // result.
        if (TextUtils.isEmpty(zipPath) || length == 0) {
            throw new RuntimeException("zip path is null or length is 0");
        }
        byte[] bytes = null;
        InputStream in = null;
        ZipFile zipFile = null;
        bytes = new byte[length];
        try {
            zipFile = new ZipFile(zipPath);

            Enumeration<? extends ZipEntry> en = zipFile.entries();
            if (en == null) {
                return null;
            }

            while (en.hasMoreElements()) {
                ZipEntry zipEntry = en.nextElement();
                in = zipFile.getInputStream(zipEntry);
                if (in == null) {
                    return null;
                }
                String name = zipEntry.getName();
                if (name == null) {
                    return null;
                }
                // The first entry whose name ends with fileName is used, so "classes.dex" also
                // matches any longer path ending in it; a single read fills the buffer.
                if (name.endsWith(fileName)) {
                    in.read(bytes);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        // When no entry matches or opening fails, the zero-filled buffer is still returned, not
        // null.
        return bytes;
    }

    /**
     * Manual check that prints the signature type and MD5 of an APK in the working directory,
     * looks up one keystore alias MD5 and tests a key password.
     */
    public static void main(String[] args) throws Exception {
        ApkInfo apkInfo = new ApkInfo();
        File file = new File("DexJiaGu.apk");
        ApkUtil.getApkInfoByRSA(file.getAbsolutePath(), apkInfo);
        System.out.println("apk isDebug " + apkInfo.getSignType());

        System.out.println("apk md5 " + apkInfo.getSignMD5());
        String keystore = new File("D:\\test.keystore").getAbsolutePath();
        String keystoreMD5 = ApkUtil.getKeystoreMD5(keystore, "<TEST_KEYSTORE_PASSWORD>", "test2");
        System.out.println("keystore md5 " + keystoreMD5);

        String keystorePath = new File("E:\\work\\OneKeyRoot\\trunk\\su_auth_for360\\360shuajikeystore.keystore")
                .getAbsolutePath();
        ApkUtil.keyPassCorect(keystorePath, "<KEYSTORE_PASSWORD>", "360shuaji",
                "<NEW_KEY_PASSWORD>");
    }

}
