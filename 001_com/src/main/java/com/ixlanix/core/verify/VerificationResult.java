package com.ixlanix.core.verify;

import com.alveto.apk.model.ExtraEntry;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.Store;

/**
 * Outcome of a package signature check, with what the signed data holds.
 */
@Getter
@Setter
public class VerificationResult {
    private final boolean success;
    private final int code;
    private final String message;
    private List<X509Certificate> certificates;
    private List<X509CRL> crls;
    private Store<?> certificateStore;
    private List<SignerInformation> signers;
    private List<ExtraEntry> extraEntries;

    public VerificationResult(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
