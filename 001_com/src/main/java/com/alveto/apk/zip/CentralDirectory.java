package com.alveto.apk.zip;

import java.nio.ByteBuffer;

/**
 * Bytes held in memory, such as the end of central directory record.
 */
public class CentralDirectory implements TrustStore {
    private final ByteBuffer buffer;

    public CentralDirectory(ByteBuffer buffer) {
        this.buffer = buffer.duplicate();
        this.buffer.clear();
    }

    @Override
    public long size() {
        return buffer.capacity();
    }

    @Override
    public TrustStore slice(long offset, long size) {
        return new CentralDirectory(createByteBuffer(offset, (int) size));
    }

    @Override
    public ByteBuffer createByteBuffer(long offset, int size) {
        ByteBuffer copy = buffer.duplicate();
        copy.position((int) offset).limit((int) offset + size);
        return copy.slice();
    }
}
