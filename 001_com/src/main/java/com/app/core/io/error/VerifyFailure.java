package com.app.core.io.error;

/**
 * Thrown when a signed block or its contents fail a check.
 */
public class VerifyFailure extends Exception {
    public VerifyFailure(String message) {
        super(message);
    }
}
