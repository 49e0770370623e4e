/*
 * Extends the 8-byte pair with a timestamp, a nonce and a fixed 64-byte data block. The pair is
 * set to VERSION and TOTAL_SIZE, so it records version 1 and a body of 8 + 8 + 64 = 80 bytes.
 * toBytes writes the pair and then the body, 88 bytes in all, while parse reads the timestamp from
 * the first input byte, so its input is the body alone. Both longs must pass TextDecoder.isValid.
 */
package com.b.b.binary;

import com.alveto.core.cert.TextDecoder;
import com.app.core.io.error.VerifyFailure;
import com.qihoo.jiagu.crypto.DesCipher;
import com.qihoo.jiagu.progress.AbstractProgressQuery;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

public class TimedRecord extends IntPair {
    private static final int DATA_SIZE = 64;
    public static final int TOTAL_SIZE = Long.BYTES * 2 + DATA_SIZE;

    public static final int VERSION = 1;

    @Getter
    private final long timestamp;
    @Getter
    @Setter
    private long nonce;
    private byte[] data;

    public TimedRecord(long timestamp, long nonce, byte[] src) {
        super(VERSION, TOTAL_SIZE);
        this.timestamp = timestamp;
        this.nonce = nonce;
        // Data is always 64 bytes: null gives zeros, a 10-byte source is padded with 54 zeros, and
        // a 100-byte source is cut to its first 64. Because the bytes are copied, later changes to
        // src do not reach data.
        if (src == null) {
        this.data = new byte[DATA_SIZE];

        } else {
           this.data = Arrays.copyOf(src, DATA_SIZE);
        }
    }

    @Override
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(byteSize())
            .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(super.toBytes());
        buffer.putLong(timestamp);
        buffer.putLong(nonce);
        buffer.put(data);
        return buffer.array();
    }

    public static TimedRecord parse(byte[] src) throws VerifyFailure {
       ByteBuffer buffer = ByteBuffer.allocate(src.length)
            .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(src);
        buffer.rewind();
        long timestamp = buffer.getLong();
        if (!TextDecoder.isValid(timestamp)) {
            throw new VerifyFailure(DesCipher.unscramble(""));
        }
        long nonce = buffer.getLong();
        if (!TextDecoder.isValid(nonce)) {
            throw new VerifyFailure(AbstractProgressQuery.decode(""));
        }
        // An input shorter than 80 bytes makes these reads throw BufferUnderflowException rather
        // than VerifyFailure.
        byte[] data = new byte[DATA_SIZE];
        buffer.get(data);
        return new TimedRecord(timestamp, nonce, data);
    }

    // Inherited header followed by the record body.
    @Override
    public int byteSize() {
        // 8 + 80 = 88 bytes, which is the length toBytes allocates.
        return IntPair.SIZE + TOTAL_SIZE;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
            DesCipher.unscramble(""),
            timestamp, nonce, Arrays.toString(data));
    }

}
