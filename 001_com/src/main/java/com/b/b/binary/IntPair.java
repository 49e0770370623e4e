/*
 * Holds two ints written as 8 little-endian bytes, first then second; first is fixed at
 * construction while second has a setter. matches tests only first. TimedRecord builds on this
 * pair as the header it writes ahead of its own fields.
 */
package com.b.b.binary;

import com.qihoo.jiagu.db.entity.ConfigClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import lombok.Setter;

public class IntPair {
    private final int first;
    @Setter
    private int second;

    public IntPair(int a,int b){
        this.first = a;
        this.second = b;
    }

    public byte[] toBytes(){
        ByteBuffer buffer = ByteBuffer.allocate(IntPair.SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(first);
        buffer.putInt(second);
        return buffer.array();
    }

    public static final int SIZE = 8;

    public int byteSize() { return SIZE; }

    public boolean matches(int index) {
        return first == index;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
            ConfigClient.decodeString(""),
            first, second);
    }

    // Walks the string from the end, XOR-ing characters with two alternating keys.
    public static String unscramble(Object sc) {
        String ec = (String) sc;
        char[] oc = new char[ec.length()];
        // Keys are assigned starting from the last character, so with an odd length the first
        // character takes 81, and with an even length it takes 28.
        int i = oc.length - 1;
        while (i >= 0) {
            oc[i] = (char) (ec.charAt(i) ^ 81);
            i--;
            if (i < 0) {
                break;
            }
            oc[i] = (char) (ec.charAt(i) ^ 28);
            i--;
        }
        return new String(oc);
    }

}
