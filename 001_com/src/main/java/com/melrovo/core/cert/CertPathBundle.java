package com.melrovo.core.cert;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import lombok.Getter;

/**
 * A private key with its certificate chain, signing locally.
 */
public class CertPathBundle {
    private final PrivateKey privateKey;
    @Getter
    private final List<X509Certificate> certificates;

    public CertPathBundle(PrivateKey privateKey, List<X509Certificate> certificates) {
        this.privateKey = privateKey;
        this.certificates = certificates;
    }

    public List<X509CRL> getCrls() {
        return null;
    }

    /**
     * Signature of the data, or null when it cannot be made.
     */
    public byte[] sign(byte[] data, String algorithm, AlgorithmParameterSpec params) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey);
            if (params != null) {
                signature.setParameter(params);
            }
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
