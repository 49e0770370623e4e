package com.alveto.apk.util;

import java.nio.ByteBuffer;

public class ByteReader {
    /**
     * Reads an unsigned 32-bit value.
     */
    public static long readLong(ByteBuffer buffer) {
        return buffer.getInt() & 0xffffffffL;
    }
}
