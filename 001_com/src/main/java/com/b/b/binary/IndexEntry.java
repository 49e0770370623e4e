package com.b.b.binary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Offsets and lengths of one name and its signature information in the native library section.
 */
@Getter
@AllArgsConstructor
public class IndexEntry {
    private int nameOffset;
    private int nameLength;
    private int valueOffset;
    private int valueLength;

    public void setNameBase(int base) {
        nameOffset += base;
    }

    public void setValueBase(int base) {
        valueOffset += base;
    }

    public static IndexEntry parse(byte[] src) {
        ByteBuffer buffer = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
        return new IndexEntry(buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt());
    }
}
