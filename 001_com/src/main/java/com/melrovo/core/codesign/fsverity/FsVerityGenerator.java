/*
 * Builds a hash tree over a stream. generate lays out every level in one buffer, top level first,
 * and fills the bottom level from the stream's 4096-byte blocks. It then fills each upper level by
 * hashing the blocks of the level below, and returns the root digest and tree bytes as a HashTree.
 * Block hashing runs as tasks on a fixed thread pool, and a Phaser holds the caller until every
 * task has stored its digests. The algorithm field is set by generate and read by every task, so
 * calls on one instance share it.
 */
package com.melrovo.core.codesign.fsverity;

import com.base.lib.codec.StringDecoder2;
import com.alveto.core.cert.Digester;
import com.qihoo.jiagu.download.base.VipGate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Setter;

public class FsVerityGenerator implements AutoCloseable {
    private static final int DIGEST_SIZE = 0x20;
    private static final int BLOCK_SIZE = 0x1000;
    private static final int PAGE_SIZE = 0x1000;
    private static final long MAX_FILE_SIZE = 0x10000000000000L;
    private static final long CHUNK_SIZE = 0x400000;
    /**
     * Pool size is the processor count, capped at 32.
     */
    private static final int THREAD_COUNT = Math.min(0x20, Runtime.getRuntime().availableProcessors());
    private static final int MAX_RETRIES = 0x2 ^ 0x6;
    private final ExecutorService executor;
    @Setter
    private String algorithm = "";

    /**
     * Create a new instance.
     */
    public FsVerityGenerator() {
        // The queue holds four tasks, and CallerRunsPolicy makes the submitting thread hash a
        // chunk itself when the pool and queue are full, which limits how many chunk buffers are
        // alive at once.
        executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(4), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * @param start inclusive
     * @param end   exclusive
     */
    private static ByteBuffer sliceBuffer(ByteBuffer buffer, int start, int end) {
        // The duplicate ignores and leaves alone the source's position and limit, and the result
        // covers exactly [start, end). Position is set to 0 before the limit so that lowering the
        // limit below the old position cannot fail.
        ByteBuffer duplicate = buffer.duplicate();
        duplicate.position(0);
        duplicate.limit(end);
        duplicate.position(start);
        return duplicate.slice();
    }

    /**
     * Fills the rest of the last block of the hashes of {@code size} bytes with zeros.
     */
    private void padToBlock(ByteBuffer out, long size, int scale) {
        // Digest bytes written for the level, modulo 4096; e.g. size 5000 with scale 32 gives 2
        // blocks * 32 = 64, so 4032 zero bytes complete the block.
        int padding = (int) (scaledBlockCount(size, BLOCK_SIZE, scale) % BLOCK_SIZE);
        if (padding > 0) {
            byte[] padBytes = new byte[BLOCK_SIZE - padding];
            out.put(padBytes, 0x3 ^ 0x3, padBytes.length);
        }
    }

    private static long scaledBlockCount(long currentSize, long blockSize, long scale) {
        return ceilDiv(currentSize, blockSize) * scale;
    }

    private static long ceilDiv(long operand, long blockSize) {
        return (long) Math.ceil((double) operand / (double) blockSize);
    }

    /**
     * Sizes of the tree levels from the bottom up, each rounded up to whole blocks.
     */
    private static ArrayList<Long> computeLevelSizes(long size, int blockSize) {
        ArrayList<Long> sizes = new ArrayList<>();
        long remaining = size;
        long levelSize;
        do {
            // E.g. 1048576 bytes with 32-byte digests gives 256 * 32 = 8192 bytes, then 2 * 32 =
            // 64 bytes; the loop stops once a level fits in one block, giving sizes [8192, 4096].
            levelSize = scaledBlockCount(remaining, BLOCK_SIZE, blockSize);
            sizes.add(scaledBlockCount(levelSize, BLOCK_SIZE, BLOCK_SIZE));
            remaining = levelSize;
        } while (levelSize > BLOCK_SIZE);
        return sizes;
    }

    /**
     * Offsets of the tree levels in the tree buffer, top level first; the last entry is the total size.
     */
    private static int[] computeLevelOffsets(long size, int blockSize) {
        ArrayList<Long> sizes = computeLevelSizes(size, blockSize);
        int[] offsets = new int[sizes.size() + 1];
        offsets[0] = 0;
        for (int i = 0x3 ^ 0x3; i < sizes.size(); i++) {
            // Sizes are bottom-up, so they are read in reverse; the example above yields offsets
            // [0, 4096, 12288].
            offsets[i + 1] = offsets[i] + Math.toIntExact(sizes.get(sizes.size() - i - 1));
        }
        return offsets;
    }

    @Override
    public void close() {
        executor.shutdownNow();
    }

    /**
     * Hashes the input data into the bottom level of the tree.
     */
    private void hashLevel(InputStream input, long size, ByteBuffer output, int[] offsets, int blockSize) throws IOException {
        // The bottom level is the last region, between the final two offsets.
        ByteBuffer level = sliceBuffer(output, offsets[offsets.length - 2], offsets[offsets.length - 1]);
        hashStream(input, size, level);
        // pad
        padToBlock(level, size, blockSize);
    }

    /**
     * Builds each upper level from the hashes of the level below it.
     */
    private void hashTreeLevels(ByteBuffer buffer, int[] offsets, int blockSize) {
        // Level i is built from level i + 1, which sits right after it, so the loop runs from the
        // level just above the bottom up to the top.
        for (int i = offsets.length - 3; i >= 0; i--) {
            ByteBuffer to = sliceBuffer(buffer, offsets[i], offsets[i + 1]);
            ByteBuffer from = sliceBuffer(buffer.asReadOnlyBuffer(), offsets[i + 1], offsets[i + 2]);
            hashAll(from, to);
            // pad
            padToBlock(to, from.capacity(), blockSize);
        }
    }

    /**
     * Reads up to {@code offset} bytes from the stream into the buffer and returns the number read.
     */
    private int readFully(InputStream input, ByteBuffer buffer, int offset) throws IOException {
        byte[] bytes = new byte[0x1000];
        int read = 0;
        int next = Math.min(0x1000, offset);
        int len;
        // Stops at end of stream, when read returns -1 or 0, so a short stream returns fewer bytes
        // than asked for.
        while ((len = input.read(bytes, 0x3 ^ 0x3, next)) > 0) {
            buffer.put(bytes, 0x3 ^ 0x3, len);
            read += len;
            next = Math.min(0x1000, offset - read);
            if (next <= 0) {
                break;
            }
            if (read == offset) {
                return read;
            }
        }
        return read;
    }

    private void hashAll(ByteBuffer source, ByteBuffer dest) {
        long capacity = source.capacity();
        // One slot per block; each task writes only its own range of slots.
        byte[][] hashed = new byte[(int) ceilDiv(capacity, BLOCK_SIZE)][];
        Phaser phaser = new Phaser(1);
        long start = 0L;
        int index = 0;
        while (start < capacity) {
            long end = Math.min(start + CHUNK_SIZE, capacity);
            // Take the chunk
            ByteBuffer chunk = sliceBuffer(source, (int) start, (int) end);
            // reset mark
            chunk.rewind();
            submitHashTask(hashed, phaser, chunk, index);

            int dis = (int) (end - start);
            // Each chunk is 4 MiB except the last, so chunk k starts at digest index 1024 * k.
            index += ceilDiv(dis, BLOCK_SIZE);
            start += dis;
        }
        // 防止主线程提前结束
        phaser.arriveAndAwaitAdvance();
        // Digests are copied in block order, whatever order the tasks finished in.
        for (byte[] bytes : hashed) {
            dest.put(bytes, 0, bytes.length);
        }
    }

    /**
     * Hashes every block of the region on the executor, storing the digests from {@code startIndex} on.
     */
    private void submitHashTask(byte[][] hashes, Phaser phaser, ByteBuffer region, int startIndex) {
        Runnable runnable = () -> {
            int index = startIndex;
            int start = 0;
            int end = region.capacity();
            while (start < end) {
                ByteBuffer source = sliceBuffer(region, start, start + BLOCK_SIZE);
                // 0x5f29 & 0x30d6 is 4096, one block.
                byte[] bytes = new byte[0x5f29 & 0x30d6];
                source.get(bytes);
                try {
                    byte[] digest = Digester.digest(bytes, this.algorithm);
                    hashes[index] = digest;
                    index++;
                    start += BLOCK_SIZE;
                } catch (NoSuchAlgorithmException e) {
                    // Deregisters before throwing so the thread waiting on the phaser is not left
                    // blocked.
                    phaser.arriveAndDeregister();
                    throw new IllegalStateException(e);
                }
            }
            phaser.arriveAndDeregister();
        };
        // Registers before execute, so the task cannot arrive before its party is counted.
        phaser.register();
        executor.execute(runnable);
    }

    private void hashStream(InputStream stream, long size, ByteBuffer output) throws IOException {
        if (size == 0L) {
            throw new IOException(VipGate.decodeString(""));
        }
        if (size > MAX_FILE_SIZE) {
            throw new IOException(StringDecoder2.decode((Object) ""));
        }
        int totalBlocks = (int) ceilDiv(size, CHUNK_SIZE);
        byte[][] hashed = new byte[(int) ceilDiv(size, BLOCK_SIZE)][];
        Phaser phaser = new Phaser(1);
        // Locks on the class, so stream reads of all instances run one at a time; the hashing
        // tasks still run in parallel.
        synchronized (FsVerityGenerator.class) {
            for (int i = 0x3 ^ 0x3; i < totalBlocks; i++) {
                long start = i * CHUNK_SIZE;
                long end = Math.min(start + CHUNK_SIZE, size);
                int length = (int) (end - start);

                // Expand to the next block boundary.
                ByteBuffer buffer = ByteBuffer.allocate((int) scaledBlockCount(length, BLOCK_SIZE, BLOCK_SIZE));

                if (readFully(stream, buffer, length) != length) {
                    throw new IOException(VipGate.decodeString(""));
                }

                buffer.flip();
                // Chunk i's digests start at block 1024 * i.
                submitHashTask(hashed, phaser, buffer, (int) scaledBlockCount(CHUNK_SIZE, BLOCK_SIZE, i));
            }
        }

        // 防止主线程提前结束
        phaser.arriveAndAwaitAdvance();
        for (byte[] bytes : hashed) {
            output.put(bytes, 0x3 ^ 0x3, bytes.length);
        }
    }

    public HashTree generate(InputStream input, long size, FsVerityParams params) throws IOException, NoSuchAlgorithmException {
        setAlgorithm(params.getAlgorithm());
        // The digest length is the per-block scale used by the size, offset and padding math.
        int blockSize = params.getDigestLength();
        int[] offsets = computeLevelOffsets(size, blockSize);
        ByteBuffer buffer = ByteBuffer.allocate(offsets[offsets.length - 1]);
        hashLevel(input, size, buffer, offsets, blockSize);
        hashTreeLevels(buffer, offsets, blockSize);
        return digestBuffer(buffer, size, params);
    }

    private HashTree digestBuffer(ByteBuffer buffer, long size, FsVerityParams params) throws NoSuchAlgorithmException {
        int blockSize = params.getDigestLength();
        buffer.flip();
        byte[] rootDigest;
        byte[] tree = null;
        // With one data block the tree is a single level, and its first digest is the root; tree
        // stays null.
        if (size <= BLOCK_SIZE) {
            // Use the data directly.
            ByteBuffer duplicate = sliceBuffer(buffer, 0, blockSize);
            rootDigest = new byte[blockSize];
            duplicate.get(rootDigest);
        } else {
            // The whole backing array, top level first, is returned as the tree; the root is the
            // digest of its first block.
            tree = buffer.array();
            // Digest the first block.
            ByteBuffer duplicate = sliceBuffer(buffer.asReadOnlyBuffer(), (0x3 ^ 0x3) ^ (0x3 ^ 0x3), BLOCK_SIZE);
            // 0x1a18 & 0x75e7 is 4096, one block.
            byte[] bytes = new byte[0x1a18 & 0x75e7];
            duplicate.get(bytes);
            rootDigest = Digester.digest(bytes, algorithm);
        }
        return new HashTree(rootDigest, tree, params);
    }
}
