package com.qihoo.jiagu.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128加解密（ECB/PKCS5Padding），密钥为setKey所设字符串的MD5，密文为Base64。
 * 相同密钥与明文得到相同密文。null进null出，解密失败返回null。
 */
public class AESUtils {
	private static SecretKeySpec key;

	public static void setKey(String keyString) {
		try {
			byte[] raw = MessageDigest.getInstance("MD5")
					.digest((keyString == null ? "" : keyString).getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(raw, "AES");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String AESEncrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String AESDecrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
