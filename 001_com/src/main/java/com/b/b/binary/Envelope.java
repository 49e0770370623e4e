/*
 * Wraps one Chunk behind a 4-byte little-endian tag, and toBytes writes the tag followed by the
 * chunk's bytes. parse accepts input only when the tag equals MAGIC, a body follows it, the
 * chunk's size passes TextDecoder.isValid, and findPair(1) finds a pair in the chunk.
 */
package com.b.b.binary;

import com.alveto.core.cert.TextDecoder;
import com.melrovo.core.sign.model.SigningData;
import com.app.core.io.error.VerifyFailure;
import com.qihoo.jiagu.bean.states.ProtectState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class Envelope {
    private static final int MAGIC = -1045050266;
    private static final int INT_BYTES = 4;

    private int tag;
    private Chunk payload;

    public Envelope(int version, Chunk payload) {
        this.tag = MAGIC;
        this.tag = version;
        this.payload = payload;
    }

    public Envelope() {
        // The default envelope carries MAGIC as its tag and an empty chunk with null parts.
        this(MAGIC, new Chunk(0,0,0L,null,null));
    }

    public byte[] toBytes() {
        byte[] bodyBytes = payload.toBytes();
        ByteBuffer buf = ByteBuffer.allocate(INT_BYTES + bodyBytes.length)
            .order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(tag);
        buf.put(bodyBytes);
        return buf.array();
    }

    public int byteSize() {
        // This agrees with the length of toBytes only when the chunk's byteSize matches the length
        // of its encoded bytes.
        return (INT_BYTES + payload.byteSize());
    }

    public Chunk getPayload() {
        return payload;
    }

    public void setPayload(Chunk payload) {
        this.payload = payload;
    }

    public static Envelope parse(byte[] src) throws VerifyFailure {
        ByteBuffer buf = ByteBuffer.allocate(src.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.put(src);
        buf.rewind();
        int version = buf.getInt();
        if (version != MAGIC) {
            throw new VerifyFailure(SigningData.unscramble(""));
        }
        // This check comes after the tag read, so an input of exactly 4 bytes, a tag with no body,
        // is rejected here.
        if (src.length <= INT_BYTES) {
            throw new VerifyFailure(ProtectState.decodeXor(""));
        }
        // Everything after the tag is handed to Chunk.parse.
        byte[] bodyBytes = new byte[src.length - INT_BYTES];
        buf.get(bodyBytes);
        Chunk body = Chunk.parse(bodyBytes);
        if (!TextDecoder.isValid(body.getSize())) {
            throw new VerifyFailure(
                String.format(Locale.ROOT,
                    SigningData.unscramble(""),
                    body.getSize()));
        }
        if (body.findPair(1) == null) {
            throw new VerifyFailure(ProtectState.decodeXor(""));
        }
        return new Envelope(version, body);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                SigningData.unscramble(""),
                tag, payload.toString());
    }

    // Walks the string from the end, XOR-ing characters with two alternating keys.
    public static String unscramble(Object sc) {
        String ec = (String) sc;
        char[] oc = new char[ec.length()];
        // Keys are assigned starting from the last character, so with an odd length the first
        // character is XOR-ed with 65, and with an even length with 110.
        int i = oc.length - 1;
        while (i >= 0) {
            oc[i] = (char) (ec.charAt(i) ^ 65);
            i--;
            if (i < 0) {
                break;
            }
            oc[i] = (char) (ec.charAt(i) ^ 110);
            i--;
        }
        return new String(oc);
    }

    public static String decode(String s) {
        // Returns its argument unchanged.
        return s;
    }
}
