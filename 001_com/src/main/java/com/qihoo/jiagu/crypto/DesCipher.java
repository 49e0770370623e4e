/*
 * DES-CBC helpers that use the same key string for both the key and the IV, with Base64 applied to
 * the ciphertext. The plain pair builds the key directly from the raw key bytes. The WithKey pair
 * goes through runDesCipher, which builds it with a DESKeySpec and SecretKeyFactory. unscramble is
 * a separate reversible character XOR. String bytes use the platform default charset, so both
 * sides must share it.
 */
package com.qihoo.jiagu.crypto;

import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.util.Base64Codec;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.zip.ZipArchive;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密
 */
public class DesCipher {

    private final static String cipherTransformation = "DES/CBC/PKCS5Padding";

    /**
     * DES base64 解密，key为 IV 和 KEY
     *
     * @param message 密文
     * @param key     密钥
     * @return 明文
     */
    public static String decryptDesBase64(String message, String key) {
        String plainText = "";
        String algString = null;

        SecretKeySpec secretKeySpec = null;
        Cipher cipher = null;
        try {
            if (message != null && !message.equals("")) {
                byte[] ivData = Base64Codec.decodeBase64(message, 3);
                // CBC with DES needs an 8-byte IV, so the key string must encode to exactly 8
                // bytes, or init throws and the method returns an empty string.
                IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes());

                algString = LiveCloudHttp.decode("");
                secretKeySpec = new SecretKeySpec(key.getBytes(), algString);

                cipher = Cipher.getInstance(cipherTransformation);
                // 5 >> 1 is 2, the value of Cipher.DECRYPT_MODE.
                cipher.init(5 >> 1, secretKeySpec, ivParameterSpec);

                byte[] decryptData = cipher.doFinal(ivData);
                plainText = new String(decryptData);
            }
        } catch (Exception e) {
            Log.exception(e, new String[]{});
        }

        return plainText;
    }

    // XORs characters from the end, alternating between two keys.
    public static String unscramble(Object object) {
        String value;
        value = (String) object;
        int i0 = value.length();
        char[] chars = new char[i0];

        int oddKey = 79;
        int lastKey = 97;

        int i4 = i0 - 1;

        while (i4 >= 0) {
            chars[i4] = (char) (value.charAt(i4) ^ lastKey);
            i4--;
            // Stops an odd-length string from indexing below zero.
            if (i4 < 0) {
                break;
            }
            chars[i4] = (char) (value.charAt(i4) ^ oddKey);
            i4--;
        }
        return new String(chars);
    }


    /**
     * Unlike decryptDesBase64, does not skip null or empty input. Any failure is logged and gives
     * an empty string.
     */
    public static String decryptDesBase64WithKey(String message, String key) {
        String plainText = "";
        try {
            byte[] messageBytes = Base64Codec.decodeBase64(message, 3);
            // -(-2) is 2, Cipher.DECRYPT_MODE.
            byte[] ivData = runDesCipher(messageBytes, key, -(-2));
            if (ivData != null) {
                plainText = new String(ivData);
            }
        } catch (Exception e) {
            Log.exception(e, new String[]{});
        }
        return plainText;
    }

    /**
     * 使用IV 和 Key进行DES base64加密
     */
    public static String encryptDesBase64(String plainText, String key) {
        String result = "";

        SecretKeySpec secretKeySpec = null;
        String algString = null;
        Cipher cipher = null;

        try {
            // Null or empty plaintext returns an empty string without encrypting.
            if (plainText != null && !plainText.equals("")) {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes());

                algString = ZipArchive.decodeString("");
                secretKeySpec = new SecretKeySpec(key.getBytes(), algString);

                cipher = Cipher.getInstance(cipherTransformation);
                // -(-1) is 1, Cipher.ENCRYPT_MODE.
                cipher.init(-(-1), secretKeySpec, ivParameterSpec);

                byte[] ciperData = cipher.doFinal(plainText.getBytes());
                result = Base64Codec.encodeBase64(ciperData, 3);
            }
        } catch (Exception e) {
            Log.exception(e, new String[]{});
        }
        return result;
    }

    private static byte[] runDesCipher(byte[] byteMessage, String keyString, int mode)
            throws Exception {
        // DESKeySpec uses the first 8 bytes and throws if there are fewer. The IV takes all the
        // key bytes, so the key string must still encode to exactly 8 bytes.
        DESKeySpec desKeySpec = new DESKeySpec(keyString.getBytes());
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(ZipArchive.decodeString(""));
        SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);

        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(mode, secretKey, new IvParameterSpec(keyString.getBytes()));
        return cipher.doFinal(byteMessage);
    }

    /**
     * DES base64 加密，key 为IV和key
     *
     * @param plainText 明文
     * @param key       密钥
     * @return 密文
     */
    public static String encryptDesBase64WithKey(String plainText, String key) {
        String result = "";
        try {
            // 4 ^ 5 is 1, Cipher.ENCRYPT_MODE; empty plaintext still yields one padded block, and
            // null plaintext throws, is logged, and gives an empty string.
            byte[] ivData = runDesCipher(plainText.getBytes(), key, 4 ^ 5);
            result = Base64Codec.encodeBase64(ivData, 3);
        } catch (Exception e) {
            Log.exception(e, new String[]{});
        }
        return result;
    }
}
