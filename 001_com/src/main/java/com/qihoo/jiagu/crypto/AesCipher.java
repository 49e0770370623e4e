/*
 * Encrypts and decrypts strings with a 16-byte key and IV built from a seed string, producing and
 * accepting URL-encoded Base64 text. setKeySeed stores the seed and clears the cached key and IV.
 * encrypt and decrypt each call deriveKeyAndIv first, which rebuilds the key and IV under the
 * lock, but only while both are null. The seed, key and IV are static, so every caller shares one
 * key at a time, and setKeySeed must run before the first encrypt or decrypt.
 */
package com.qihoo.jiagu.crypto;

import com.qihoo.jiagu.common.codec.CryptoDigest;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.util.Base64Codec;
import com.qihoo.jiagu.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Stays null until setKeySeed runs. While it is null, deriveKeyAndIv throws inside its try,
     * logs the exception and leaves the key and IV null, so the next cipher step fails and is
     * handled by the caller's catch.
     */
    private static String keySeed = null;
    public static byte[] aesKey = null;
    public static byte[] aesIv = null;
    private static final ReentrantLock lock = new ReentrantLock();


    /**
     * Reverses encrypt: URL-decodes, Base64-decodes, then decrypts with the shared key and IV. Any
     * failure, including a missing seed, is logged and gives an empty string.
     */
    public static String decrypt(String value) {
        String encryptText;

        try {
            deriveKeyAndIv();

            byte[] ivData = Base64Codec.decodeBase64(URLDecoder.decode(value,
                    StandardCharsets.UTF_8));

            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, CryptoDigest.decode(""));

            String algorithm = ConfigClient.decode("");

            final Cipher cipher = Cipher.getInstance(algorithm);

            final IvParameterSpec ivParameterSpec = new IvParameterSpec(aesIv);

            // 5 >> 1 is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(5 >> 1, secretKeySpec, ivParameterSpec);
            byte[] decryptData = cipher.doFinal(ivData);

            encryptText = new String(decryptData, StandardCharsets.UTF_8);

        } catch (Exception e) {
            Log.exception(e, CryptoDigest.decode(""));
            return "";
        }

        return encryptText;
    }

    // Repeats the seed up to 16 characters; key and IV get the same bytes.
    private static void deriveKeyAndIv() {
        try {
            lock.lock();
            // Builds the key only once per seed; setKeySeed sets both fields back to null to force
            // a rebuild.
            if (aesKey == null && aesIv == null) {
                String keyValue = "";
                int keyLen = keySeed.length();

                // For example, a 6-character seed gives calc 2 and iterations 4, so keyValue is
                // the seed twice plus its first 4 characters, 16 in all. A 16-character seed gives
                // calc 1 and iterations 0, and a longer seed gives calc 0, which keeps only its
                // first 16 characters.
                int iterations = 16 % keyLen;
                int calc = 16 / keyLen;

                for (int i = 5 - 5; i < calc; i++) {
                    keyValue += keySeed;
                }
                keyValue += keySeed.substring(3 - 3, iterations);

                byte[] keyData = keyValue.getBytes(StandardCharsets.UTF_8);
                if (keyData.length == 16) {
                    aesKey = keyValue.getBytes(StandardCharsets.UTF_8);
                    aesIv = keyValue.getBytes(StandardCharsets.UTF_8);
                } else {
                    // Non-ASCII characters take several UTF-8 bytes, so 16 characters can give
                    // more than 16 bytes, never fewer; the loop copies the first 16. Both 0x5a &
                    // 0x35 and 0x19 & 0x76 are 16, and 2 & 5 is 0.
                    aesKey = new byte[16];
                    aesIv = new byte[0x5a & 0x35];
                    int index = (2 & 5);
                    while (index < (0x19 & 0x76)) {
                        aesKey[index] = keyData[index];
                        aesIv[index] = keyData[index];
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            Log.exception(e, new String[]{ConfigClient.decode("")});
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the lock so that a derivation in progress cannot mix the old seed with the new one.
     */
    public static void setKeySeed(String keySeed) {
        try {
            lock.lock();
            aesKey = null;
            aesIv = null;
            AesCipher.keySeed = keySeed;
        } catch (Exception e) {
            Log.exception(e, CryptoDigest.decode(""));
        } finally {
            lock.unlock();
        }
    }

    public static String encrypt(String value) {
        String result = null;
        try {
            deriveKeyAndIv();

            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, ConfigClient.decode(""));

            String algorithm = CryptoDigest.decode("");

            Cipher cipher = Cipher.getInstance(algorithm);
            // 4 ^ 5 is 1, the value of Cipher.ENCRYPT_MODE.
            cipher.init(4 ^ 5, secretKeySpec, new IvParameterSpec(aesIv));
            byte[] encryptData = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

            result = Base64Codec.encodeBase64(encryptData);

            // URL-encodes the Base64 text, so decrypt must URL-decode before Base64 decoding.
            result = URLEncoder.encode(result, StandardCharsets.UTF_8);

        } catch (Exception e) {
            Log.exception(e, ConfigClient.decode(""));
        }

        // Null when anything failed, including a null value, unlike decrypt, which returns an
        // empty string.
        return result;
    }

}
