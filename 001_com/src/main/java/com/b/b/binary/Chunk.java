package com.b.b.binary;

import com.app.core.io.error.VerifyFailure;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Signature information of one signed file: salt, flags, data size, the signature and its
 * extensions (the merkle tree record).
 */
public class Chunk {
    private static final int SIZE_WITHOUT_SIGNATURE = 60;
    private static final int SALT_SIZE = 32;
    private static final int ALIGNMENT = 4;
    private static final int MAX_EXTENSIONS = 1;

    private final int saltSize;
    private final int flags;
    @Getter
    private final long size;
    private final byte[] salt;
    private final byte[] signature;
    private int extensionOffset;
    private final List<IntPair> extensions = new ArrayList<>();

    public Chunk(int saltSize, int flags, long size, byte[] salt, byte[] signature) {
        this.saltSize = saltSize;
        this.flags = flags;
        this.size = size;
        this.salt = salt == null ? new byte[SALT_SIZE] : salt;
        this.signature = signature == null ? new byte[0] : signature;
    }

    public byte[] getBytes() {
        return signature;
    }

    private int paddingSize() {
        return (ALIGNMENT - signature.length % ALIGNMENT) % ALIGNMENT;
    }

    public int byteSize() {
        int total = SIZE_WITHOUT_SIGNATURE + signature.length + paddingSize();
        for (IntPair extension : extensions) {
            total += extension.byteSize();
        }
        return total;
    }

    public IntPair findPair(int type) {
        for (IntPair extension : extensions) {
            if (extension.matches(type)) {
                return extension;
            }
        }
        return null;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(byteSize()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(saltSize);
        buffer.putInt(signature.length);
        buffer.putInt(flags);
        buffer.putLong(size);
        buffer.put(salt);
        buffer.putInt(extensions.size());
        buffer.putInt(extensionOffset);
        buffer.put(signature);
        buffer.put(new byte[paddingSize()]);
        for (IntPair extension : extensions) {
            buffer.put(extension.toBytes());
        }
        return buffer.array();
    }

    public static Chunk parse(byte[] src) throws VerifyFailure {
        ByteBuffer buffer = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
        try {
            int saltSize = buffer.getInt();
            int sigSize = buffer.getInt();
            int flags = buffer.getInt();
            long size = buffer.getLong();
            if (saltSize < 0 || sigSize < 0 || size < 0 || (flags != 0 && flags != 1)) {
                throw new VerifyFailure("invalid signature info header");
            }
            byte[] salt = new byte[SALT_SIZE];
            buffer.get(salt);
            int extensionCount = buffer.getInt();
            int extensionOffset = buffer.getInt();
            if (extensionCount < 0 || extensionCount > MAX_EXTENSIONS || extensionOffset < 0
                    || extensionOffset % ALIGNMENT != 0) {
                throw new VerifyFailure("invalid signature info extensions");
            }
            byte[] signature = new byte[sigSize];
            buffer.get(signature);
            Chunk chunk = new Chunk(saltSize, flags, size, salt, signature);
            buffer.position(buffer.position() + chunk.paddingSize());
            chunk.extensionOffset = extensionOffset;
            if (extensionCount == 1) {
                int type = buffer.getInt();
                int length = buffer.getInt();
                if (type != TimedRecord.VERSION || length != TimedRecord.TOTAL_SIZE) {
                    throw new VerifyFailure("invalid merkle tree extension");
                }
                byte[] body = new byte[length];
                buffer.get(body);
                chunk.extensions.add(TimedRecord.parse(body));
            }
            return chunk;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new VerifyFailure("truncated signature info");
        }
    }
}
