package com.alveto.core.common;

/**
 * Thrown when a certificate chain does not verify.
 */
public class CertificateChainException extends Exception {
    public CertificateChainException(String message) {
        super(message);
    }
}
