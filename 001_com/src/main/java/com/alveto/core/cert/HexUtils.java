package com.alveto.core.cert;

import java.security.NoSuchAlgorithmException;

public class HexUtils {
    public static String decode(Object s) {
        return (String) s;
    }

    public static String decodeText(Object s) {
        return (String) s;
    }

    /**
     * SHA-256 digest of the encoded data, as shown for certificate fingerprints.
     */
    public static byte[] encode(byte[] data) {
        try {
            return Digester.digest(data, "SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
