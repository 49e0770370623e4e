package com.b.b.binary;

import com.alveto.apk.exception.MessageCatalog;
import com.alveto.core.cert.Digester;
import com.melrovo.core.codesign.fsverity.FsVerityGenerator;
import com.melrovo.core.codesign.fsverity.FsVerityParams;
import com.melrovo.core.codesign.fsverity.FsVerityUtils;
import com.melrovo.core.codesign.fsverity.HashTree;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;

import lombok.Getter;

/**
 * fs-verity digest of a stream: builds the merkle tree, then digests the fs-verity descriptor.
 */
@Getter
public class DigestCalculator {
    private static final FsVerityParams PARAMS = FsVerityParams.SHA256;
    private static final int DESCRIPTOR_SIZE = 256;
    private static final byte LOG2_BLOCK_SIZE = 12;

    /** fs-verity digest message */
    private byte[] digest;
    /** merkle tree bytes, null for files of one block or less */
    private byte[] rest;

    public void feed(InputStream input, long size, long treeOffset) throws MessageCatalog {
        HashTree tree = new HashTree(null, null, PARAMS);
        if (size > 0) {
            try (FsVerityGenerator generator = new FsVerityGenerator()) {
                tree = generator.generate(input, size, PARAMS);
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new MessageCatalog("fs-verity tree: " + e.getMessage());
            }
        }
        ByteBuffer descriptor = ByteBuffer.allocate(DESCRIPTOR_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        descriptor.put((byte) 1).put(PARAMS.getId()).put(LOG2_BLOCK_SIZE).put((byte) 0);
        descriptor.putInt(0).putLong(size);
        if (tree.rootHash != null) {
            descriptor.put(tree.rootHash);
        }
        descriptor.position(16 + 64 + 32);
        descriptor.putInt(tree.rootHash == null ? 0 : 1).putInt(0).putLong(treeOffset);
        try {
            digest = FsVerityUtils.buildMessage(PARAMS.getId(), Digester.digest(descriptor.array(), PARAMS.getAlgorithm()));
        } catch (NoSuchAlgorithmException e) {
            throw new MessageCatalog(e.getMessage());
        }
        rest = tree.tree;
    }
}
