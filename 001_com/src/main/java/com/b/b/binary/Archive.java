/*
 * Reads and writes a little-endian table of named chunks. The layout is a 12-byte header of magic,
 * total size and count, then one 16-byte index entry per item giving name and value offsets and
 * lengths. After the index come the UTF-8 names packed back to back, zero padding up to a 4-byte
 * boundary, and then each chunk's bytes. parse checks the header and every offset against the
 * input before filling the private Builder, whose build call runs the constructor. setPending
 * replaces the content and calls layout, which rebuilds entries and padding and stores the new
 * total in size; byteSize and toBytes rely on the nameBytes and valueBytes totals staying in step
 * with the entries.
 */
package com.b.b.binary;

import com.common.util.text.MessageCatalog;
import com.alveto.core.util.IdKeys;
import com.app.core.io.error.VerifyFailure;
import com.qihoo.jiagu.network.task2.UploadTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

public class Archive {
    /**
     * parse rejects any input whose first int differs from this, and Builder starts from it as its
     * default magic.
     */
    private static final int MAGIC = 0x0ED2E720;
    private static final int HEADER_SIZE = 12;
    private static final int ENTRY_SIZE = 16;
    private static final int ALIGNMENT = 4;
    private int magic;
    private int size;
    @Getter
    private int count;
    private List<IndexEntry> entries;
    @Getter
    private List<String> names;
    @Getter
    private List<Chunk> items;
    private byte[] padding;

    /**
     * Sums of the name and value lengths over all entries, so byteSize can be computed without
     * re-encoding names or chunks.
     */
    private int nameBytes;
    private int valueBytes;

    /**
     * Name and chunk pairs, in the order layout turns them into entries, names and items.
     */
    private List<IdKeys<String, Chunk>> pending = new ArrayList<>();

    Archive(Builder builder) {
        this.magic = builder.magic;
        this.size = builder.size;
        this.count = builder.count;
        this.entries = builder.entries;
        this.names = builder.names;
        this.items = builder.items;
        this.padding = builder.padding;
        // The totals come from the lengths the index entries claim, not from measuring names or
        // items.
        for (IndexEntry entry : entries) {
            nameBytes += entry.getNameLength();
            valueBytes += entry.getValueLength();
        }
    }

    public byte[] toBytes() {
        // The buffer is sized from the recorded totals, so the encoded names and chunk bytes must
        // add up to nameBytes and valueBytes. More bytes overflow the buffer, and fewer leave
        // trailing zero bytes in the returned array.
        ByteBuffer wrapper = ByteBuffer.allocate(byteSize())
            .order(ByteOrder.LITTLE_ENDIAN);
       wrapper.putInt(magic);
        wrapper.putInt(size);
       wrapper.putInt(count);
        for (IndexEntry entry : entries) {
            wrapper.putInt(entry.getNameOffset());
            wrapper.putInt(entry.getNameLength());
            wrapper.putInt(entry.getValueOffset());
            wrapper.putInt(entry.getValueLength());
        }
        // Names and chunks are written one after another in list order; the offsets stored in the
        // entries are written out but are not used to place them.
        for (String name : names) {
            wrapper.put(name.getBytes(StandardCharsets.UTF_8));
        }
        wrapper.put(padding);
        for (Chunk item : items) {
            wrapper.put(item.toBytes());
        }
        return wrapper.array();
    }

    public int byteSize() {
        // Example: two entries, 5 name bytes, 3 padding bytes and 40 value bytes give 12 + 32 + 5
        // + 3 + 40 = 92.
        return HEADER_SIZE + ENTRY_SIZE * entries.size()
            + nameBytes + padding.length + valueBytes;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
            UploadTask.reverseXorString((Object) ""),
            magic, size, count,
            Arrays.toString(entries.toArray()),
            Arrays.toString(names.toArray()),
            Arrays.toString(padding),
            Arrays.toString(items.toArray()));
    }

    // Rebuilds entries, names and items from the pending pairs, then sets the section bases.
    private void layout() {
        entries.clear();
        names.clear();
        items.clear();
        // Offsets start at 0 within their own section, and each is the sum of the lengths before
        // it.
        int nameOffset = 0;
        int valueOffset = 0;
        for (IdKeys<String, Chunk> pair : pending) {
            String name = pair.getFirst();
            Chunk item = pair.getSecond();
            int nameLength = name.getBytes(StandardCharsets.UTF_8).length;
            // The chunk is serialized here only to measure it; the chunk object itself is what
            // gets stored.
            int valueLength = item.toBytes().length;
            names.add(name);
            items.add(item);
            entries.add(new IndexEntry(nameOffset,
                nameLength, valueOffset, valueLength));
            nameOffset += nameLength;
            valueOffset += valueLength;
        }
        nameBytes = nameOffset;
        valueBytes = valueOffset;
        // Pads the names to a multiple of 4: 5 name bytes give (4 - 1) % 4 = 3, while 8 give (4 -
        // 0) % 4 = 0 rather than 4.
        int pa = (ALIGNMENT- (nameBytes % ALIGNMENT)) % ALIGNMENT;
        padding = new byte[pa];
        // Must follow the padding assignment, since byteSize reads padding.length along with both
        // totals.
        this.size = byteSize();
        // Example: 2 entries named "ab" and "cde" give a name base of 12 + 32 = 44 and a value
        // base of 44 + 5 + 3 = 52.
        int nmBase = HEADER_SIZE + entries.size() * ENTRY_SIZE;
        int vlBase = nmBase + nameBytes;
        for (IndexEntry entry : entries) {
            entry.setNameBase(nmBase);
            entry.setValueBase(vlBase + padding.length);
        }
    }

    public static Archive parse(byte[] segm) throws VerifyFailure {
        ByteBuffer buffer = ByteBuffer.allocate(segm.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(segm);
        buffer.rewind();
        int magic = buffer.getInt();
        if (magic != MAGIC) {
            throw new VerifyFailure(UploadTask.reverseXorString((Object) ""));
        }
        int size = buffer.getInt();
        if (size < 0) {
            throw new VerifyFailure(MessageCatalog.getMessage(""));
        }
        int count = buffer.getInt();
        // Bounds count so the whole index fits after the header; a 60-byte input allows at most
        // (60 - 12) / 16 = 3 entries, which keeps the entry reads below inside the buffer.
        if (count < 0 || count > (segm.length - HEADER_SIZE) / ENTRY_SIZE) {
            throw new VerifyFailure(UploadTask.reverseXorString((Object) ""));
        }
        List<IndexEntry> entries = new ArrayList<IndexEntry>();
        for (int i = 0; i < count; ++i) {
            byte[] entry1 = new byte[ENTRY_SIZE];
            buffer.get(entry1);
            entries.add(IndexEntry.parse(entry1));
        }
        List<String> names = new ArrayList<String>();
        int nameEnd = 0;
        for (IndexEntry entry : entries) {
            // Here the name offsets are used as absolute positions in the input.
            if (!inRange(entry.getNameOffset(), entry.getNameLength(), segm.length)) {
                throw new VerifyFailure(MessageCatalog.getMessage(""));
            }
            byte[] nameData = new byte[entry.getNameLength()];
            // nameEnd sums the name lengths so the padding is sized the same way layout sizes it.
            nameEnd += entry.getNameLength();
            buffer.position(entry.getNameOffset());
            buffer.get(nameData);
            names.add(new String(nameData, StandardCharsets.UTF_8));
        }
        byte[] padding = new byte[(
            (ALIGNMENT - (nameEnd % ALIGNMENT)) % ALIGNMENT)];
        // The padding is read from wherever the last name read left the position, or right after
        // the index when count is 0. Checking remaining first turns a short input into
        // VerifyFailure instead of a buffer underflow.
        if (buffer.remaining() < padding.length) {
            throw new VerifyFailure(MessageCatalog.getMessage(""));
        }
        buffer.get(padding);
        List<Chunk> items = new ArrayList<Chunk>();
        for (IndexEntry entry : entries) {
            // Value offsets must be multiples of 4, matching the padded layout.
            if ((entry.getValueOffset()) % ALIGNMENT != 0) {
                throw new VerifyFailure(MessageCatalog.getMessage(""));
            }
            if (!inRange(entry.getValueOffset(), entry.getValueLength(), segm.length)) {
                throw new VerifyFailure(MessageCatalog.getMessage(""));
            }
            byte[] itemData = new byte[entry.getValueLength()];
            buffer.position(entry.getValueOffset());
            buffer.get(itemData);
            items.add(Chunk.parse(itemData));
        }
        return new Builder()
                .setMagic(magic)
                .setSize(size)
                .setCount(count)
                .setEntries(entries)
                .setNames(names)
                .setItems(items)
                .setPadding(padding)
                .build();
    }

    private static boolean inRange(int offset, int length, int limit) {
        // Comparing against limit - length instead of computing offset + length keeps the sum from
        // overflowing. For example, offset 10 with length 5 and limit 12 fails because 10 > 7.
        return offset >= 0 && length >= 0 && offset <= limit - length;
    }

    /**
     * The defaults describe an empty archive: the expected magic, empty lists and no padding.
     */
    private static class Builder {
        private int magic = MAGIC;
        private int size;
        private int count;
        private List<IndexEntry> entries = new ArrayList<IndexEntry>();
        private List<String> names = new ArrayList<String>();
        private List<Chunk> items = new ArrayList<Chunk>();
        private byte[] padding = new byte[0];

        Builder() {}

        public Builder setPadding(byte[] padding) {
            this.padding = padding;
            return this;
        }

        public Builder setNames(List<String> names) {
            this.names = names;
            return this;
        }

        public Archive build() {
            return new Archive(this);
        }

        public Builder setItems(List<Chunk> items) {
            this.items = items;
            return this;
        }

        public Builder setMagic(int magic) {
            this.magic = magic;
            return this;
        }

        public Builder setEntries(List<IndexEntry> entries) {
            this.entries = entries;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }
    }

    /**
     * Keeps the given list, sets count to its size and rebuilds the layout at once. Later changes
     * to the list are reflected in entries and size only after another call.
     */
    public void setPending(List<IdKeys<String, Chunk>> pending) {
        this.pending = pending;
        this.count = pending.size();
        layout();
    }

}
