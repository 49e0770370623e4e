package com.alveto.apk.zip;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A readable range of bytes of a package.
 */
public interface TrustStore {
    long size();

    TrustStore slice(long offset, long size);

    ByteBuffer createByteBuffer(long offset, int size) throws IOException;
}
