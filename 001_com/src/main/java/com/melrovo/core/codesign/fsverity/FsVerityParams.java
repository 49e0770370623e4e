package com.melrovo.core.codesign.fsverity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Hash algorithms of fs-verity trees: id, digest name and digest length.
 */
@Getter
@AllArgsConstructor
public enum FsVerityParams {
    SHA256((byte) 1, "SHA-256", 32),
    SHA512((byte) 2, "SHA-512", 64);

    private final byte id;
    private final String algorithm;
    private final int digestLength;
}
