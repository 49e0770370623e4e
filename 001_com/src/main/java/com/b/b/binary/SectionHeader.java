/*
 * Reads and writes a 12-byte little-endian header of type, length and flags, in that order. parse
 * accepts exactly 12 bytes with a type of 1, 2 or 3, a length of at least
 * BlockHeader.headerSize(), and non-negative flags. For the basic type, flags must be exactly 64.
 * The two-argument constructor leaves length at 0 for a later setLength.
 */
package com.b.b.binary;

import com.app.core.io.error.VerifyFailure;
import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.util.MultiChannelBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

public class SectionHeader {
    public static final int TYPE_BASIC = 1;
    public static final int TYPE_PARTIAL = 2;
    public static final int TYPE_FULL = 3;

    public static final int SIZE = 12;

    @Getter
    private final int type;
    @Getter
    private final int flags;
    @Getter
    @Setter
    private int length;

    /**
     * The arguments are (type, flags) here but (type, length, flags) in the three-argument form,
     * which matches the byte order.
     */
    public SectionHeader(int type, int flags) {
        this(type, 0, flags);
    }

    public SectionHeader(int type, int length, int flags) {
        this.type = type;
        this.length = length;
        this.flags = flags;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE)
            .order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(type);
        buffer.putInt(length);
        buffer.putInt(flags);
        return buffer.array();
    }

    public static SectionHeader parse(byte[] src) throws VerifyFailure {
        // Any other length is rejected before reading, so the three getInt calls below stay inside
        // the buffer.
        if (src.length != SIZE) {
            throw new VerifyFailure(PushContent.decodeString(""));
        }
        ByteBuffer buf = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buf.put(src);
        buf.rewind();
        int type = buf.getInt();
        if (type != TYPE_BASIC && type != TYPE_PARTIAL
        && type != TYPE_FULL) {
            throw new VerifyFailure(MultiChannelBuilder.decodeString(""));
        }
        int length = buf.getInt();
        if (length < BlockHeader.headerSize()) {
            throw new VerifyFailure(PushContent.decodeString(""));
        }
        int flags = buf.getInt();
        if (flags < 0) {
            throw new VerifyFailure(MultiChannelBuilder.decodeString(""));
        }
        if (type == TYPE_BASIC && flags != 64) {
            throw new VerifyFailure(PushContent.decodeString(""));
        }
        return new SectionHeader(type, length, flags);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
            MultiChannelBuilder.decodeString(""),
            type, length, flags);
    }
}
