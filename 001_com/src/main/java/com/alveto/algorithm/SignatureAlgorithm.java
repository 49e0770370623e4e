package com.alveto.algorithm;

import com.alveto.core.util.IdKeys;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import lombok.Getter;

/**
 * Signature algorithms by their id in the signed data.
 */
@Getter
public enum SignatureAlgorithm {
    SHA256_WITH_RSA_PSS(0x101, DigestAlgorithm.SHA256, "SHA256withRSA/PSS", pss("SHA-256", MGF1ParameterSpec.SHA256, 32)),
    SHA384_WITH_RSA_PSS(0x102, DigestAlgorithm.SHA384, "SHA384withRSA/PSS", pss("SHA-384", MGF1ParameterSpec.SHA384, 48)),
    SHA512_WITH_RSA_PSS(0x103, DigestAlgorithm.SHA512, "SHA512withRSA/PSS", pss("SHA-512", MGF1ParameterSpec.SHA512, 64)),
    SHA256_WITH_RSA(0x104, DigestAlgorithm.SHA256, "SHA256withRSA", null),
    SHA384_WITH_RSA(0x105, DigestAlgorithm.SHA384, "SHA384withRSA", null),
    SHA512_WITH_RSA(0x106, DigestAlgorithm.SHA512, "SHA512withRSA", null),
    SHA256_WITH_ECDSA(0x201, DigestAlgorithm.SHA256, "SHA256withECDSA", null),
    SHA384_WITH_ECDSA(0x202, DigestAlgorithm.SHA384, "SHA384withECDSA", null),
    SHA512_WITH_ECDSA(0x203, DigestAlgorithm.SHA512, "SHA512withECDSA", null);

    private final int id;
    private final DigestAlgorithm digestAlgorithm;
    private final IdKeys<String, AlgorithmParameterSpec> signatureAlgorithmAndParams;

    SignatureAlgorithm(int id, DigestAlgorithm digestAlgorithm, String name, AlgorithmParameterSpec params) {
        this.id = id;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithmAndParams = IdKeys.of(name, params);
    }

    private static PSSParameterSpec pss(String digest, MGF1ParameterSpec mgf, int saltLength) {
        return new PSSParameterSpec(digest, "MGF1", mgf, saltLength, 1);
    }

    public static SignatureAlgorithm fromId(int id) {
        for (SignatureAlgorithm algorithm : values()) {
            if (algorithm.id == id) {
                return algorithm;
            }
        }
        return null;
    }
}
