/*
 * Public-key helpers: RSA-style encryption and decryption split into fixed-size blocks, signature
 * checking, public key parsing and a one-shot hash. Both block methods first turn a text key into
 * a PublicKey through parsePublicKey. They then run one doFinal per block on a single Cipher and
 * join the results, with Base64 applied to the whole ciphertext. Most methods catch their own
 * exceptions and return an empty string or null; verifySignature and parsePublicKey throw to the
 * caller instead.
 */
package com.qihoo.jiagu.crypto;

import com.base.util.text.ParamNames;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.util.Base64Codec;
import com.qihoo.jiagu.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtil {


    /**
     * Size of each ciphertext block; both decryption reads and encryption output offsets step by
     * it.
     */
    private static final int rsaBlockSize = 128;

    /** DER-encoded X.509 RSA public key; replace with the real key bytes. */
    public static final byte[] publicKeyBytes = new byte[0];


    private static final String emptyValue = "";


    /**
     * Base64-decodes value and decrypts it in 128-byte blocks, joining the plaintext of each block
     * as UTF-8. Any exception gives an empty string.
     */
    public static String decryptWithPublicKey(String value, String pem) {

        ByteArrayInputStream inputStream = null;
        String decryptString = null;

        try {
            PublicKey mPublicKey = parsePublicKey(emptyValue, pem);

            final Cipher cipher = Cipher.getInstance(HttpRequestClient.decode(emptyValue));
            cipher.init(Cipher.DECRYPT_MODE, mPublicKey);

            inputStream = new ByteArrayInputStream(Base64Codec.decodeBase64(value, 3));

            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            // Decrypt in blocks of one RSA block each
            byte[] buf = new byte[128];
            int bufl;
            // A ByteArrayInputStream fills the whole buffer until its data runs out, so only the
            // last block can be short; it is copied to an array of exact length because doFinal
            // would otherwise read the stale tail of buf.
            while (-1 != (bufl = inputStream.read(buf))) {
                byte[] block = null;
                if (buf.length == bufl) {
                    block = buf;
                } else {
                    block = new byte[bufl];
                    for (int i = 0, j = 0; i < bufl; i++) {
                        block[j++] = buf[i];
                    }
                }

                // doFinal resets the cipher after each call, so the same instance handles the next
                // block.
                writer.write(cipher.doFinal(block));
            }

            decryptString = writer.toString(StandardCharsets.UTF_8);


        } catch (Exception e) {
            return emptyValue;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.error(emptyValue + e.toString());
                }
            }
        }

        return ((decryptString == null) ? emptyValue : decryptString.toString());
    }

    /**
     * Builds the key from DER-encoded X.509 bytes and checks the signature over data. Failures
     * propagate as the declared exceptions rather than being caught.
     */
    public static boolean verifySignature(
            byte[] publicKeyBytes,
            byte[] data,
            byte[] signature
    ) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException {

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Signature signatureInstance = Signature.getInstance(ParamNames.decode(emptyValue));
        PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        signatureInstance.initVerify(key);
        signatureInstance.update(data);
        return signatureInstance.verify(signature);
    }


    /**
     * If the marker test passes, strips the text around the Base64 body using the markers'
     * positions. It then Base64-decodes the body as an X.509 key spec and builds the key with the
     * given algorithm. A null key string skips the stripping.
     */
    public static PublicKey parsePublicKey(String keyAlgorithm, String publicKeyStr) throws Exception {
        if (!(publicKeyStr == null || !publicKeyStr.contains(emptyValue)
        )) {
            publicKeyStr = publicKeyStr.substring(publicKeyStr.indexOf(ParamNames.decode(emptyValue))
                            + (3 >> 1),
                    publicKeyStr.lastIndexOf(HttpRequestClient.decode(emptyValue)));
            publicKeyStr = publicKeyStr.substring(5 >> 3, publicKeyStr.lastIndexOf(ParamNames.decode(emptyValue)));
        }

        // -(-4) is 4, and a shift of -1 on an int uses only the low five bits, 31, so the flag
        // value is 4 >> 31, which is 0.
        byte[] byteKey = Base64Codec.decodeBase64(publicKeyStr, -(-4) >> (-1));
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(byteKey);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PublicKey pubKey = keyFactory.generatePublic(x509);
        return pubKey;
    }

    public static String encryptWithPublicKey(String content, String pem) {

        try {
            PublicKey mPublicKey = parsePublicKey(emptyValue, pem);
            final Cipher cipher = Cipher.getInstance(ParamNames.decode(emptyValue));

            // 3 & 5 is 1, the value of Cipher.ENCRYPT_MODE.
            cipher.init(3 & 5, mPublicKey);

            byte[] contentByte = content.getBytes(StandardCharsets.UTF_8);
            // Largest plaintext chunk per RSA block
            int chunkSize = 117;

            // For example, 300 bytes give batchCount 2 and batchMod 66, so the output holds 3
            // blocks, 384 bytes. Chunks of 117, 117 and 66 bytes land at offsets 0, 128 and 256.
            // Empty content gives an empty array and encodes no blocks.
            int batchCount = contentByte.length / chunkSize;
            int batchMod = contentByte.length % chunkSize;

            int extraBatch = 0;
            if (batchMod != 0) {
                extraBatch = 1;
            }

            byte[] encryptData = new byte[rsaBlockSize * (batchCount + extraBatch)];
            for (int i = 0; i < contentByte.length; i += chunkSize) {

                int length = i + chunkSize > contentByte.length ? contentByte.length - i : chunkSize;
                byte[] contentBuf = new byte[length];
                System.arraycopy(contentByte, i, contentBuf, 0, length);

                byte[] encryptBuf = cipher.doFinal(contentBuf);
                // 2 & 5 is 0; a block longer than 128 bytes would overflow its slot and make
                // arraycopy throw, and the method then returns null.
                System.arraycopy(encryptBuf, 2 & 5,
                        encryptData, i / chunkSize * rsaBlockSize, encryptBuf.length);

            }

            return new String(Base64Codec.encodeBase64Bytes(encryptData, 3));
        } catch (Exception e) {
            Log.error(emptyValue + e.toString());
        }
        return null;
    }

    /**
     * Hashes the UTF-8 bytes of content; any failure, including null content, is swallowed and
     * gives null.
     */
    public static byte[] digest(final String content) {
        try {
            final MessageDigest digest = MessageDigest.getInstance(HttpRequestClient.decode(emptyValue));
            return digest.digest(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
        }
        return null;
    }

}
