package com.melrovo.core.codesign.fsverity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.b.b.binary.Archive;
import com.b.b.binary.Chunk;
import com.b.b.binary.DigestCalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** fs-verity tree and digest of the Harmony code signing. */
class FsVerityTest {

    private static byte[] data(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private static DigestCalculator feed(byte[] data) throws Exception {
        DigestCalculator dc = new DigestCalculator();
        dc.feed(new ByteArrayInputStream(data), data.length, 0);
        return dc;
    }

    /** Merkle root over zero-padded 4 KiB blocks, computed here level by level. */
    private static byte[] merkleRoot(byte[] level) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        do {
            ByteArrayOutputStream next = new ByteArrayOutputStream();
            for (int off = 0; off < level.length; off += 4096) {
                next.write(sha.digest(Arrays.copyOfRange(level, off, off + 4096)));
            }
            level = next.toByteArray();
        } while (level.length > 32);
        return level;
    }

    @Test
    void rootHashIsTheMerkleTreeOfTheBlocks() throws Exception {
        // more than one 4 MiB chunk and three tree levels
        byte[] big = data(4 * 1024 * 1024 + 3 * 4096 + 123);
        byte[] small = data(100);
        try (FsVerityGenerator g = new FsVerityGenerator()) {
            HashTree tree = g.generate(new ByteArrayInputStream(big), big.length, FsVerityParams.SHA256);
            assertArrayEquals(merkleRoot(big), tree.rootHash);
            HashTree one = g.generate(new ByteArrayInputStream(small), small.length, FsVerityParams.SHA256);
            assertArrayEquals(merkleRoot(small), one.rootHash);
            assertNull(one.tree);
        }
    }

    @Test
    void treeOfTheGivenSizeStopsThereInALongerStream() throws Exception {
        byte[] stream = data(5000);
        try (FsVerityGenerator g = new FsVerityGenerator()) {
            HashTree tree = g.generate(new ByteArrayInputStream(stream), 100, FsVerityParams.SHA256);
            assertArrayEquals(merkleRoot(Arrays.copyOf(stream, 100)), tree.rootHash);
        }
    }

    @Test
    void parsedLibrarySectionWritesBackTheSameBytes() throws Exception {
        byte[] item = new Chunk(32, 0, 10L, null, new byte[4]).toBytes();
        ByteBuffer section = ByteBuffer.allocate(12 + 16 + 4 + item.length).order(ByteOrder.LITTLE_ENDIAN);
        section.putInt(0x0ED2E720).putInt(section.capacity()).putInt(1);
        section.putInt(28).putInt(4).putInt(32).putInt(item.length);
        section.put("a.so".getBytes(StandardCharsets.UTF_8)).put(item);
        assertArrayEquals(section.array(), Archive.parse(section.array()).toBytes());
    }

    @Test
    void digestChangesWhenOneByteChanges() throws Exception {
        byte[] file = data(3 * 4096 * 257 + 123);
        DigestCalculator first = feed(file);
        assertArrayEquals(first.getDigest(), feed(file).getDigest());
        file[5000] ^= 1;
        DigestCalculator changed = feed(file);
        assertFalse(Arrays.equals(first.getDigest(), changed.getDigest()));
        assertFalse(Arrays.equals(first.getRest(), changed.getRest()));
    }
}
