package com.alveto.core.cert;

import com.alveto.core.common.ErrorLog;
import com.alveto.core.common.ResultCode;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class KeyPairFactory {
    public static KeyPair generate(String algorithm, int keySize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
            generator.initialize(keySize);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            ErrorLog.logError(ResultCode.PARAM_INVALID, e.getMessage());
            return null;
        }
    }
}
