/*
 * Static helpers for the database file and for entity beans. stampFile and readVersionCode write
 * and read a four-byte big-endian integer at byte offset 60 of a file, and readVersionCode maps it
 * through VersionCode.fromCode. hasValidHeader inspects the first 16 bytes and is what
 * DatabaseBootstrap uses to pick a JPA property. Failures in the file and query helpers are logged
 * and turned into false, null or a plain return rather than thrown.
 */
package com.qihoo.jiagu.db;

import com.qihoo.jiagu.signing.SigningBase;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MultiChannelBuilder;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.config.VersionCode;

import jakarta.persistence.EntityManager;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

public class DbUtil {

    /**
     * 在文件偏移60处写入版本号
     */
    public static boolean stampFile(String originalFilePath) {
        // Returns true only after the write and close succeed. A path that FileUtil rejects as a
        // regular file, or any I/O error, yields false after logging.
        try {
            if (FileUtil.isRegularFilePath(originalFilePath)) {
                RandomAccessFile accessFile = new RandomAccessFile(originalFilePath, MultiChannelBuilder.decodeString(""));
                accessFile.seek(60);
                // writeInt stores 431000 big-endian in bytes 60 to 63, overwriting what was there,
                // and readVersionCode reads these same four bytes back.
                accessFile.writeInt(431000);
                accessFile.close();
                return true;
            } else {
                Log.error(SigningBase.xorDecode(""));
                return false;
            }
        } catch (Exception e) {
            Log.exception(e, MultiChannelBuilder.decodeString(""));
            return false;
        }
    }

    /**
     * 只拷贝非空属性集合
     */
    public static void copyPropertiesIgnoringNull(Object source, Object target) {
        // Spring's copyProperties skips every name in the ignore list. For a source with name null
        // and age 5, only age is copied and the target keeps its own name.
        BeanUtils.copyProperties(source, target, getNullPropertyNames(source));
    }

    /**
     * Each property reported by the BeanWrapper is read once, and the names whose current value is
     * null form the ignore list.
     */
    private static String[] getNullPropertyNames(Object source) {
        final BeanWrapperImpl src = new BeanWrapperImpl(source);
        Stream<PropertyDescriptor> propertyDescriptorStream = Stream.of(src.getPropertyDescriptors());
        Stream<String> stringStream = propertyDescriptorStream.map(FeatureDescriptor::getName);

        stringStream = stringStream.filter(property -> {
            Object srcValue = src.getPropertyValue(property);
            return srcValue == null;
        });
        String[] result = stringStream.toArray(String[]::new);
        return result;
    }

    public static boolean hasSpecialCause(Throwable e) {
        // Only the direct cause is examined, not causes nested deeper. A missing cause or a blank
        // message returns false before the substring test.
        Throwable exceptionCause = e.getCause();
        if (exceptionCause == null)
            return false;
        String message = exceptionCause.getMessage();
        if (StringUtils2.isBlankString(message, true))
            return false;
        return message.contains(SigningBase.xorDecode(""));
    }

    public static boolean hasValidHeader(String filePath) {
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            // At most 16 bytes are considered. A shorter file leaves the rest of the buffer zero,
            // so those bytes decode as NUL characters.
            byte[] headerBuffer = new byte[16];
            fileInputStream.read(headerBuffer);
            String header = new String(headerBuffer, StandardCharsets.UTF_8);
            return header.startsWith(MultiChannelBuilder.decodeString(""));
        } catch (Exception exception) {
            // Any read failure, including a missing file, is logged and reported as false.
            Log.exception(exception, SigningBase.xorDecode(""));
            return false;
        }
    }

    public static VersionCode readVersionCode(String originalFilePath) {
        try {
            RandomAccessFile accessFile = new RandomAccessFile(originalFilePath, SigningBase.xorDecode(""));
            accessFile.seek(60);
            // readInt needs four bytes starting at offset 60. A shorter file throws EOFException,
            // which, like an open error, ends in the catch and a null result.
            int versionCode = accessFile.readInt();
            accessFile.close();
            return VersionCode.fromCode(versionCode);
        } catch (Exception e) {
            Log.exception(e, MultiChannelBuilder.decodeString(""));
            return null;
        }
    }

    public static void runNativeUpdate(String updateSql) {
        try {
            // beginManager hands back a manager with an active transaction, and commitAndClose
            // commits that transaction and closes the manager. An exception from executeUpdate is
            // only logged.
            EntityManager manager = JpaSessionManager.getInstance().beginManager();
            manager.createNativeQuery(String.format(SigningBase.xorDecode(""), 431000))
                    .executeUpdate();
            JpaSessionManager.getInstance().commitAndClose(manager);
        } catch (Exception e) {
            Log.exception(e, MultiChannelBuilder.decodeString(""));
        }
    }

    public static String xorChars(Object s) {
        String param = ((String) s);
        int len = param.length();
        char[] result = new char[len];

        // characters alternate between two keys, starting from the end
        int k = 98;
        int key2 = 32;
        // Keys are applied from the end, with the last character always using 32. For length 3,
        // index 2 uses 32, index 1 uses 98 and index 0 uses 32. The i-- inside charAt moves to the
        // next index, and the break stops odd lengths before index -1. A null argument throws
        // NullPointerException and a non-String argument throws ClassCastException.
        for (int i = len - 1; i >= 0; i--) {
            result[i] = (char) (param.charAt(i--) ^ key2);
            if (i < 0) {
                break;
            }
            result[i] = (char) (param.charAt(i) ^ k);
        }

        return new String(result);
    }
}
