/*
 * Reads and writes ZIP archives through a RandomAccessFile opened for either reading or writing,
 * keeping the parsed entries and an end-of-central-directory record in memory. For reading, load
 * finds the end record near the file's tail and then parses each central directory entry into the
 * list. For writing, each addEntry call copies one entry's local header and raw compressed bytes
 * from a loaded source archive. finish then writes all central records and the end record and
 * closes the file, so it must come last.
 */
package com.qihoo.jiagu.zip;

import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ZipArchive2 {
    public static final int FLAG_DATA_DESCRIPTOR = 8;
    public static final int MODE_NONE = -1;
    public static final int MODE_READ = 1;
    public static final int MODE_UPDATE = 4;
    public static final int MODE_WRITE = 2;
    /**
     * Entries in central directory order; null after close.
     */
    private ArrayList<ZipArchive> entries;
    private RandomAccessFile file;
    private EndRecord endRecord;
    /**
     * Holds MODE_READ (1) or MODE_WRITE (2) after a successful open, -1 if opening failed, and 0
     * when the mode was neither.
     */
    private int state;

    /**
     * Copies exactly size bytes in chunks of at most 32768, returning 0 on success and -1 on any
     * short read or I/O error. For example, size 70000 reads 32768, 32768, then 4464 bytes. A
     * short read is treated as failure rather than retried.
     */
    int copyBytes(RandomAccessFile out, RandomAccessFile in, long size) {
        byte[] data = new byte[32768];
        while (size > 0) {
            int req = data.length;
            if (req > size) {
                req = (int) size;
            }
            try {
                int read = in.read(data, 0, req);
                if (read != req) {
                    return -1;
                }
                out.write(data, 0, read);
                size -= req;
            } catch (IOException e) {
                Log.error(e + "");
                return -1;
            }
        }
        return 0;
    }

    /**
     * Refuses read-mode archives. The central directory is written where the last entry's data
     * ended, and cdSize is the distance from there to the end record.
     */
    int finish() {
        int resp = 0;
        if (this.state == 1 || this.file == null) {
            return -1;
        }
        try {
            try {
                this.file.seek(this.endRecord.cdOffset);
                int entryCount = this.entries.size();
                for (int i = 0; i < entryCount; i++) {
                    ZipArchive zipArchive = this.entries.get(i);
                    resp = zipArchive.central.write(this.file);
                    if (resp != 0) {
                        return resp;
                    }
                }
                long offset = this.file.getFilePointer();
                this.endRecord.cdSize = offset - this.endRecord.cdOffset;
                resp = this.endRecord.writeTo(this.file);
                return resp;
            } catch (IOException e) {
                Log.error(e + "");
                return -1;
            }
        } finally {
            // The file is closed on every path, including early failure returns, so the archive
            // cannot be reused after finish.
            close();
        }
    }

    public int getEntryCount() {
        if (this.entries != null) {
            return this.entries.size();
        }
        return 0;
    }

    public ZipArchive2(File source, int mode) {
        this.file = null;
        this.endRecord = null;
        this.entries = null;
        if (source == null) {
            return;
        }
        // Any other mode leaves file null and state 0, so load, addEntry and finish all fail, yet
        // the record and entry list below are still created.
        switch (mode) {
            case 1:
                try {
                    this.file = new RandomAccessFile(source, Bootstrap.decode(""));
                    this.state = 1;
                    break;
                } catch (FileNotFoundException e) {
                    this.state = -1;
                    Log.error(e + "");
                    break;
                }
            case 2:
                try {
                    this.file = new RandomAccessFile(source, AsdkNameInfo.decodeString(""));
                    this.state = 2;
                    break;
                } catch (FileNotFoundException e2) {
                    this.state = -1;
                    Log.error(e2 + "");
                    break;
                }
        }
        this.endRecord = new EndRecord();
        this.entries = new ArrayList<>();
    }

    // Decodes a string whose characters were XOR-ed, from the end, alternately with 111 and 6.
    public static String unscramble(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 111);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 6);
            index--;
        }
        return new String(chars);
    }

    /**
     * Appends one entry from a loaded source archive, returning 0 or -1. It requires write mode,
     * and the in-memory list must still match totalEntries. For a fresh archive cdOffset is 0, so
     * the first entry starts at the file's beginning.
     */
    public int addEntry(ZipArchive2 source, ZipArchive template, long addSize) {
        if (this.state != 2) {
            return -1;
        }
        if (this.file == null || this.entries.size() != this.endRecord.totalEntries) {
            return -1;
        }
        try {
            this.file.seek(this.endRecord.cdOffset);
            ZipArchive entry = new ZipArchive();
            if (entry.copyFrom(source, template) != 0) {
                return -1;
            }
            // addSize of zero skips growData; any other value is narrowed to int first.
            if (addSize != 0 && entry.growData((int) addSize) != 0) {
                return -1;
            }
            long offsetLocal = this.file.getFilePointer();
            entry.local.write(this.file);
            // The source is positioned at the offset template.getEntrySize() reports, and the
            // copied bytes are taken from there.
            source.file.seek(template.getEntrySize());
            long size = template.getCompressedSize();
            // A data descriptor follows the compressed data
            if ((template.local.flags & FLAG_DATA_DESCRIPTOR) != 0) {
                // Counts the trailing 16-byte descriptor: signature, CRC and the two sizes, 4
                // bytes each.
                size += 16;
            }
            if (copyBytes(this.file, source.file, size) != 0) {
                return -1;
            }
            // cdOffset now tracks the end of written data, so the next addEntry or finish starts
            // writing there. cdSize stays 0 until finish measures it.
            long offsetCD = this.file.getFilePointer();
            entry.setLocalOffset(offsetLocal);
            EndRecord endRecord = this.endRecord;
            endRecord.entriesThisDisk++;
            EndRecord endRecord2 = this.endRecord;
            endRecord2.totalEntries++;
            this.endRecord.cdSize = 0L;
            this.endRecord.cdOffset = offsetCD;
            this.entries.add(entry);
            return 0;
        } catch (IOException e) {
            Log.error(e + "");
            return -1;
        }
    }


    /**
     * Also clears the record and list, after which getEntryCount returns 0 and getEntry returns
     * null.
     */
    public void close() {
        if (this.file != null) {
            try {
                this.file.close();
            } catch (IOException e) {
                Log.error(e + "");
            }
            this.file = null;
        }
        this.endRecord = null;
        this.entries = null;
    }

    /**
     * Fills the entry list from the archive's central directory, returning 0 on success and -1 if
     * the file is not in read mode or is malformed.
     */
    public int load() throws IOException {
        if (this.state != 1 || this.file == null) {
            return -1;
        }
        long length = this.file.length();
        if (length < 22) {
            return -1;
        }
        // 65557 is the 22-byte end record plus the largest possible comment of 65535 bytes. For a
        // 100000-byte file, reading starts at 34443 and takes 65557 bytes.
        byte[] data = new byte[65557];
        long offset = 0;
        int expected = (int) length;
        if (length > 65557) {
            offset = length - 65557;
            expected = 65557;
        }
        this.file.seek(offset);
        if (this.file.read(data, 0, expected) != expected) {
            return -1;
        }
        // Search backwards for the end of central directory signature
        int offset2 = expected - 4;
        int offset3 = offset2;
        while (true) {
            if (offset3 < 0) {
                offset3 = offset2;
                break;
            } else if (data[offset2] == 80 && ZipArchive.getInt(data, offset2) == EndRecord.SIGNATURE) {
                break;
            } else {
                offset2--;
                offset3 = offset2;
            }
        }
        if (offset3 < 0) {
            return -1;
        }
        if (this.endRecord.readFrom(data, offset2, expected - offset2) < 0) {
            return -1;
        }
        // Only single-disk archives are accepted.
        if (this.endRecord.diskNumber != 0 || this.endRecord.diskWithCd != 0 || this.endRecord.entriesThisDisk != this.endRecord.totalEntries) {
            return -1;
        }
        this.file.seek(this.endRecord.cdOffset);
        for (int i = 0; i < this.endRecord.totalEntries; i++) {
            ZipArchive zipArchive = new ZipArchive();
            if (zipArchive.read(this.file) < 0) {
                return -1;
            }
            this.entries.add(zipArchive);
        }
        // The central directory must be directly followed by the end record's signature; anything
        // in between fails the load.
        byte[] signatureBuf = new byte[4];
        if (this.file.read(signatureBuf, 0, signatureBuf.length) != signatureBuf.length) {
            return -1;
        }
        return ZipArchive.getInt(signatureBuf, 0) == EndRecord.SIGNATURE ? 0 : -1;
    }

    public ZipArchive getEntry(int index) {
        // A null list after close or an index past the end both yield null.
        if (this.entries != null && index < this.entries.size()) {
            ZipArchive zipArchive = this.entries.get(index);
            return zipArchive;
        }
        return null;
    }

    // End of central directory record
    private static final class EndRecord {
        private static final int EOCD_MIN_SIZE = 22;
        private static final int MAX_SEARCH_SIZE = 65557;
        private static final int MAX_UNSIGNED_SHORT = 65535;
        private static final long SIGNATURE = 101010256;
        byte[] comment;
        int commentLength;
        int diskNumber;
        int diskWithCd;
        int entriesThisDisk;
        long cdOffset = 0;
        long cdSize = 0;
        int totalEntries = 0;

        private EndRecord() {
        }

        /**
         * Writes the fixed 22-byte record, then the comment. If commentLength is positive but no
         * comment bytes are held, it returns -1 after the fixed part has already been written.
         */
        int writeTo(RandomAccessFile out) {
            byte[] data = new byte[22];
            ZipArchive.putInt(data, 0, SIGNATURE);
            ZipArchive.putShort(data, 4, this.diskNumber);
            ZipArchive.putShort(data, 6, this.diskWithCd);
            ZipArchive.putShort(data, 8, this.entriesThisDisk);
            ZipArchive.putShort(data, 10, this.totalEntries);
            ZipArchive.putInt(data, 12, this.cdSize);
            ZipArchive.putInt(data, 16, this.cdOffset);
            ZipArchive.putShort(data, 20, this.commentLength);
            try {
                out.write(data, 0, data.length);
                if (this.commentLength > 0) {
                    if (this.comment != null) {
                        out.write(this.comment, 0, this.commentLength);
                    } else {
                        return -1;
                    }
                }
                return 0;
            } catch (IOException e) {
                Log.error(e + "");
                return -1;
            }
        }

        /**
         * Parses fields in their fixed order at offset. length is the bytes available from offset,
         * so a comment that would run past them fails. A record that already holds a comment
         * refuses a second read.
         */
        int readFrom(byte[] data, int offset, int length) {
            if (this.comment != null) {
                return -1;
            }
            if (length < 22) {
                return -1;
            }
            int count = offset;
            if (ZipArchive.getInt(data, count) != SIGNATURE) {
                return -1;
            }
            int count2 = count + 4;
            this.diskNumber = ZipArchive.getShort(data, count2);
            int count3 = count2 + 2;
            this.diskWithCd = ZipArchive.getShort(data, count3);
            int count4 = count3 + 2;
            this.entriesThisDisk = ZipArchive.getShort(data, count4);
            int count5 = count4 + 2;
            this.totalEntries = ZipArchive.getShort(data, count5);
            int count6 = count5 + 2;
            this.cdSize = ZipArchive.getInt(data, count6);
            int count7 = count6 + 4;
            this.cdOffset = ZipArchive.getInt(data, count7);
            int count8 = count7 + 4;
            this.commentLength = ZipArchive.getShort(data, count8);
            int count9 = count8 + 2;
            if (this.commentLength > 0) {
                if (22 + this.commentLength > length) {
                    return -1;
                }
                this.comment = new byte[this.commentLength];
                System.arraycopy(data, count9, this.comment, 0, this.commentLength);
            }
            return 0;
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
