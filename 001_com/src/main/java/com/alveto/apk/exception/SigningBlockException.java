package com.alveto.apk.exception;

/**
 * Thrown when the signing block is missing or malformed.
 */
public class SigningBlockException extends Exception {
    public SigningBlockException(String message) {
        super(message);
    }
}
