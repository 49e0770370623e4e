package com.b.b.binary;

import com.app.core.io.error.VerifyFailure;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.Getter;

/**
 * Header of the code signing block: magic, version, block size, section count and flags.
 */
@Getter
public class BlockHeader {
    private static final long MAGIC = 0xE046C8C65389FCCDL;
    private static final int VERSION = 1;
    private static final int SIZE = 32;

    /** block size */
    private final int offset;
    /** number of section headers */
    private final int count;
    private final int flags;

    private BlockHeader(int offset, int count, int flags) {
        this.offset = offset;
        this.count = count;
        this.flags = flags;
    }

    public static String decode(Object s) {
        return (String) s;
    }

    public static int size() {
        return SIZE;
    }

    public static int headerSize() {
        return SIZE;
    }

    public static BlockHeader parse(byte[] src) throws VerifyFailure {
        if (src.length != SIZE) {
            throw new VerifyFailure("invalid code sign block header size");
        }
        ByteBuffer buffer = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getLong() != MAGIC || buffer.getInt() != VERSION) {
            throw new VerifyFailure("invalid code sign block header");
        }
        int blockSize = buffer.getInt();
        int count = buffer.getInt();
        int flags = buffer.getInt();
        if (blockSize < SIZE || count < 0 || count > 3) {
            throw new VerifyFailure("invalid code sign block size or section count");
        }
        return new BlockHeader(blockSize, count, flags);
    }
}
