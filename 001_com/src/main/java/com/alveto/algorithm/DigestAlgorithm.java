package com.alveto.algorithm;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Content digest algorithms of the signed data.
 */
@Getter
@AllArgsConstructor
public enum DigestAlgorithm {
    SHA256("SHA-256", 32),
    SHA384("SHA-384", 48),
    SHA512("SHA-512", 64);

    private final String algorithmName;
    private final int digestLength;

    public String getName() {
        return algorithmName;
    }
}
