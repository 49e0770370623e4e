package com.alveto.apk.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Bytes of a package file, or of a range of it.
 */
public class ApkSource implements TrustStore {
    private final RandomAccessFile file;
    private final long start;
    private final long size;

    public ApkSource(RandomAccessFile file) throws IOException {
        this(file, 0L, file.length());
    }

    private ApkSource(RandomAccessFile file, long start, long size) {
        this.file = file;
        this.start = start;
        this.size = size;
    }

    @Override
    public long size() {
        return size;
    }

    @Override
    public TrustStore slice(long offset, long length) {
        return new ApkSource(file, start + offset, length);
    }

    @Override
    public ByteBuffer createByteBuffer(long offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > size) {
            throw new IOException("range " + offset + "+" + length + " outside " + size);
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            if (file.getChannel().read(buffer, start + offset + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }
}
