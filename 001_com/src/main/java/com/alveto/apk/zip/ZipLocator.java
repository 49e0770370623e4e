package com.alveto.apk.zip;

import com.alveto.apk.exception.ArchiveException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Finds the end of central directory record of a zip file.
 */
public class ZipLocator {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int ZIP64_LOCATOR_SIGNATURE = 0x07064b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int ZIP64_LOCATOR_SIZE = 20;
    private static final int CD_SIZE_OFFSET = 12;
    private static final int CD_OFFSET_OFFSET = 16;

    public static StringDecryptor find(TrustStore source) throws ArchiveException, IOException {
        long fileSize = source.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ArchiveException("file too small for a zip archive");
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = source.createByteBuffer(fileSize - tailSize, tailSize).order(ByteOrder.LITTLE_ENDIAN);
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            int commentLength = tail.getShort(pos + EOCD_MIN_SIZE - 2) & 0xffff;
            if (tail.getInt(pos) == EOCD_SIGNATURE && pos + EOCD_MIN_SIZE + commentLength == tailSize) {
                ByteBuffer eocd = ByteBuffer.allocate(tailSize - pos).order(ByteOrder.LITTLE_ENDIAN);
                eocd.put(tail.duplicate().position(pos)).flip();
                long cdOffset = eocd.getInt(CD_OFFSET_OFFSET) & 0xffffffffL;
                long cdSize = eocd.getInt(CD_SIZE_OFFSET) & 0xffffffffL;
                long eocdOffset = fileSize - tailSize + pos;
                if (cdOffset + cdSize > eocdOffset) {
                    throw new ArchiveException("central directory out of range");
                }
                return new StringDecryptor(cdOffset, cdSize, eocdOffset, eocd);
            }
        }
        throw new ArchiveException("end of central directory not found");
    }

    /**
     * Whether a ZIP64 end of central directory locator precedes the record.
     */
    public static boolean matches(TrustStore source, long eocdOffset) throws IOException {
        if (eocdOffset < ZIP64_LOCATOR_SIZE) {
            return false;
        }
        ByteBuffer locator = source.createByteBuffer(eocdOffset - ZIP64_LOCATOR_SIZE, 4).order(ByteOrder.LITTLE_ENDIAN);
        return locator.getInt(0) == ZIP64_LOCATOR_SIGNATURE;
    }

    /**
     * Sets the central directory offset of an end record.
     */
    public static void check(ByteBuffer eocd, long cdOffset) {
        eocd.order(ByteOrder.LITTLE_ENDIAN).putInt(CD_OFFSET_OFFSET, (int) cdOffset);
    }
}
