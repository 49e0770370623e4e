package com.qihoo.jiagu.crash;

import com.alveto.core.cert.StringDecoder;
import com.shared.icon.IconUtil;
import com.qihoo.jiagu.crash.util.DigestUtil;
import com.qihoo.jiagu.network.upload.UploadApi;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class PayloadSender {

    // Layout: 4-byte key length, key, encrypted data
    private byte[] buildPacket(byte[] key, byte[] encrypted) {

        byte[] packet = new byte[encrypted.length + key.length + 4];

        byte[] lenBytes = DigestUtil.intToBytes(key.length);

        System.arraycopy(lenBytes, 0, packet, 0, 4);
        System.arraycopy(key, 0, packet, 4, key.length);
        System.arraycopy(encrypted, 0, packet, 4 + key.length, encrypted.length);

        return packet;
    }

    private byte[] encrypt(byte[] key, byte[] payload) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(StringDecoder.decode((Object) ""));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, IconUtil.decode("")));
        return cipher.update(payload);
    }

    // Builds 48 bytes: second half of the digest, 16 random digest chars, first half of the digest
    private String mixString(String url) {
        String plainText = url;
        String hexDigest = DigestUtil.digestHex(plainText.getBytes());
        if (hexDigest == null) {
            return null;
        }
        byte[] hexDigestBytes = hexDigest.getBytes();
        byte[] randomBytes = new byte[16];
        byte[] missString = new byte[48];
        new Random().nextBytes(randomBytes);
        byte[] randomHexDigestBytes = DigestUtil.digestHex(randomBytes).getBytes();
        System.arraycopy(hexDigestBytes, 16, missString, 0, 16);
        System.arraycopy(randomHexDigestBytes, 0, missString, 16, 16);
        System.arraycopy(hexDigestBytes, 0, missString, 32, 16);
        return new String(missString);
    }

    private byte[] compress(String plainTest) throws IOException {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bs);
        gzip.write(plainTest.getBytes());
        gzip.flush();
        gzip.close();
        return bs.toByteArray();
    }

    public void upload(String plainText)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        if (StringUtils2.isBlankString(plainText, true)) {
            return;
        }

        byte[] compressed = compress(plainText);

        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);

        byte[] encrypted = encrypt(key, compressed);

        byte[] packet = buildPacket(key, encrypted);

        String base64 = Base64.getEncoder().encodeToString(packet);

        String url = URLEncoder.encode(base64, StandardCharsets.UTF_8);
        String urlMix = mixString(url);

        UploadApi.submitAsync(base64, urlMix);
    }
}
