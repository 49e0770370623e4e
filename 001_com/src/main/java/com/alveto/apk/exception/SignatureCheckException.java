package com.alveto.apk.exception;

/**
 * Thrown when a signed profile or its content is invalid.
 */
public class SignatureCheckException extends Exception {
    public SignatureCheckException(String message) {
        super(message);
    }
}
