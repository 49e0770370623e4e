package com.alveto.apk.zip;

import java.nio.ByteBuffer;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Where the central directory and its end record lie in a zip file.
 */
@Getter
@AllArgsConstructor
public class StringDecryptor {
    /** central directory offset */
    private final long offset;
    /** central directory size */
    private final long size;
    /** end of central directory offset */
    private final long magic;
    /** end of central directory record */
    private final ByteBuffer buffer;
}
