package com.alveto.core.cert;

import com.alveto.core.common.CertificateChainException;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;

public class CertificateChecks {
    /**
     * Each certificate of the ordered chain must be signed by the one after it.
     */
    public static void validate(List<X509Certificate> chain) throws CertificateChainException {
        for (int i = 0; i + 1 < chain.size(); i++) {
            try {
                chain.get(i).verify(chain.get(i + 1).getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new CertificateChainException("certificate chain broken at " + i + ": " + e.getMessage());
            }
        }
    }
}
