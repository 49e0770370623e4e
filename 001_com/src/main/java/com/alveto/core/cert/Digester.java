package com.alveto.core.cert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digester {
    public static byte[] digest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
