package com.alveto.core.cert;

import com.alveto.algorithm.DigestAlgorithm;
import com.alveto.apk.exception.SigningBlockException;
import com.alveto.apk.model.ExtraEntry;
import com.alveto.apk.zip.StringDecryptor;
import com.alveto.apk.zip.TrustStore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Byte helpers of the package signing block: locating it, slicing and content digests.
 */
public class ByteUtils {
    private static final long MAGIC_LO = 0x676973207061683cL;
    private static final long MAGIC_HI = 0x3e6b636f6c62206eL;
    private static final int FOOTER_SIZE = 32;
    private static final int CHUNK_SIZE = 1024 * 1024;
    private static final Set<Integer> KNOWN_IDS = Set.of(0x20000001, 0x20000002, 0x20000003);

    /**
     * The signing block, footer included, and its offset in the file.
     */
    @Getter
    @AllArgsConstructor
    public static class SigningSection {
        private final long offset;
        private final ByteBuffer buffer;

        /**
         * The certificates of the block's signed data (sub-block 0x20000000), the block read as the verifier
         * reads it: the entry table before the footer, the values in the reversed data.
         */
        public List<X509Certificate> getCertificates() {
            ByteBuffer block = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            int dataSize = block.capacity() - FOOTER_SIZE;
            int count = block.getInt(dataSize + 28);
            byte[] reversed = new byte[dataSize];
            block.get(0, reversed);
            reversed = org.bouncycastle.util.Arrays.reverse(reversed);
            List<X509Certificate> certificates = new ArrayList<>();
            for (int entry = dataSize - 12 * count; entry < dataSize; entry += 12) {
                int start = block.getInt(entry);
                int end = start + block.getInt(entry + 4);
                if (block.getInt(entry + 8) == 0x20000000 && start >= 0 && end <= reversed.length) {
                    try {
                        CMSSignedData signedData = new CMSSignedData(Arrays.copyOfRange(reversed, start, end));
                        for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
                            certificates.add(new JcaX509CertificateConverter().getCertificate(holder));
                        }
                    } catch (CMSException | CertificateException e) {
                        return certificates;
                    }
                }
            }
            return certificates;
        }
    }

    /**
     * The block ends where the central directory starts; its 32-byte footer holds the magic, the
     * block size, a version and the sub-block count.
     */
    public static SigningSection findSigningBlock(TrustStore source, StringDecryptor eocd)
            throws SigningBlockException, IOException {
        long cdOffset = eocd.getOffset();
        if (cdOffset < FOOTER_SIZE) {
            throw new SigningBlockException("no room for a signing block");
        }
        ByteBuffer footer = source.createByteBuffer(cdOffset - FOOTER_SIZE, FOOTER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        if (footer.getLong(0) != MAGIC_LO || footer.getLong(8) != MAGIC_HI) {
            throw new SigningBlockException("no signing block before the central directory");
        }
        long blockSize = footer.getLong(16);
        if (blockSize < FOOTER_SIZE || blockSize > cdOffset || blockSize > Integer.MAX_VALUE) {
            throw new SigningBlockException("bad signing block size " + blockSize);
        }
        long offset = cdOffset - blockSize;
        return new SigningSection(offset, source.createByteBuffer(offset, (int) blockSize));
    }

    public static Set<Integer> knownIds() {
        return KNOWN_IDS;
    }

    /**
     * Bytes start (inclusive) to end (exclusive), in the byte order of the source.
     */
    public static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer copy = source.duplicate();
        copy.clear().position(start).limit(end);
        return copy.slice().order(source.order());
    }

    /**
     * The next length bytes of the source, which moves past them.
     */
    public static ByteBuffer slice(ByteBuffer source, int length) {
        ByteBuffer result = slice(source, source.position(), source.position() + length);
        source.position(source.position() + length);
        return result;
    }

    public static String format(byte[] bytes, String separator) {
        if (bytes == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (byte b : bytes) {
            parts.add(String.format("%02X", b & 0xff));
        }
        return String.join(separator, parts);
    }

    /**
     * Per algorithm: each 1 MiB chunk of the contents is digested with its length, the chunk
     * digests are digested with their count, and that digest with the extra sub-blocks.
     */
    public static Map<DigestAlgorithm, byte[]> computeDigests(Set<DigestAlgorithm> algorithms, TrustStore[] contents,
                                                              List<ExtraEntry> extras) throws IOException, DigestException {
        Map<DigestAlgorithm, byte[]> result = new HashMap<>();
        try {
            for (DigestAlgorithm algorithm : algorithms) {
                MessageDigest chunks = MessageDigest.getInstance(algorithm.getAlgorithmName());
                MessageDigest md = MessageDigest.getInstance(algorithm.getAlgorithmName());
                int count = 0;
                for (TrustStore content : contents) {
                    for (long pos = 0; pos < content.size(); pos += CHUNK_SIZE) {
                        int length = (int) Math.min(CHUNK_SIZE, content.size() - pos);
                        md.update((byte) 0xa5);
                        md.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0, length));
                        md.update(content.createByteBuffer(pos, length));
                        chunks.update(md.digest());
                        count++;
                    }
                }
                md.update((byte) 0x5a);
                md.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0, count));
                md.update(chunks.digest());
                byte[] top = md.digest();
                md.update(top);
                if (extras != null) {
                    for (ExtraEntry extra : extras) {
                        md.update(extra.getData());
                    }
                }
                result.put(algorithm, md.digest());
            }
        } catch (NoSuchAlgorithmException e) {
            throw new DigestException(e.getMessage(), e);
        }
        return result;
    }
}
