package com.melrovo.core.codesign.fsverity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.b.b.binary.DigestCalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
