package com.alveto.apk.exception;

/**
 * Thrown when an fs-verity digest cannot be computed.
 */
public class MessageCatalog extends Exception {
    public MessageCatalog(String message) {
        super(message);
    }
}
