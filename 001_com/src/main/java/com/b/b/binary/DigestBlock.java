package com.b.b.binary;

import com.app.core.io.error.VerifyFailure;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.Getter;

/**
 * The fs-verity section: hash algorithm, version and block size of the file trees.
 */
@Getter
public class DigestBlock {
    public static final int SIZE = 64;
    private static final int MAGIC = 0x1E3831AB;

    private final byte version;
    private final byte hashAlgorithm;
    private final byte log2BlockSize;

    private DigestBlock(byte version, byte hashAlgorithm, byte log2BlockSize) {
        this.version = version;
        this.hashAlgorithm = hashAlgorithm;
        this.log2BlockSize = log2BlockSize;
    }

    public static DigestBlock parse(byte[] src) throws VerifyFailure {
        if (src.length != SIZE) {
            throw new VerifyFailure("invalid fs-verity section size");
        }
        ByteBuffer buffer = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getInt() != MAGIC) {
            throw new VerifyFailure("invalid fs-verity section magic");
        }
        return new DigestBlock(buffer.get(), buffer.get(), buffer.get());
    }
}
