package com.alveto.core.common;

/**
 * Thrown when a certificate chain does not verify.
 */
public class CertificateException2 extends Exception {
    public CertificateException2(String message) {
        super(message);
    }
}
