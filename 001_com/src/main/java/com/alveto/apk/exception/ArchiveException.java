package com.alveto.apk.exception;

/**
 * Thrown when a file is not a readable zip archive.
 */
public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
