package com.alveto.support.exception;

/**
 * Thrown when signed data cannot be produced.
 */
public class SigningException extends Exception {
    public SigningException(String message) {
        super(message);
    }

    public SigningException(String message, Throwable cause) {
        super(message, cause);
    }
}
