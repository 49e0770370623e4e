/*
 * Holds the inputs to a signing run: signers, mode, properties, options, and optional certificates
 * and CRLs. When neither certificates nor CRLs are set, the lists fall back to a CertPathBundle.
 * getCertPath builds that bundle lazily from the options and caches it.
 */
package com.melrovo.core.sign.model;

import com.alveto.algorithm.SignatureAlgorithm;
import com.b.b.i.ParamMap;
import com.melrovo.core.cert.CertPathBuilder;
import com.melrovo.core.cert.CertPathBundle;
import com.b.b.x.KeystoreManager;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class SigningData {
    @Getter
    @Setter
    private List<SignatureAlgorithm> signers;
    @Setter
    private List<X509CRL> crls;
    @Getter
    @Setter
    private int mode;
    @Getter
    @Setter
    private Map<String, String> properties = new HashMap<>();
    @Getter
    @Setter
    private ParamMap options;
    private CertPathBundle certPath;
    @Setter
    private List<X509Certificate> certificates;

    public List<X509CRL> getCrlList() {
        // Explicit certificates or CRLs take precedence; the bundle is consulted only when both
        // are empty and it has already been built, since this method never triggers the build.
        if (this.hasCertificates() || this.hasCrls() || certPath == null) {
            return crls;
        } else {
            return certPath.getCrls();
        }
    }

    private boolean hasCertificates() {
        return this.certificates != null && !this.certificates.isEmpty();
    }

    private boolean hasCrls() {
        return this.crls != null && !this.crls.isEmpty();
    }

    /**
     * The copy shares the same lists, map and options objects rather than copying them, and builds
     * its own cert path bundle from the options.
     */
    public SigningData copy() {
        SigningData json = new SigningData();
        json.setProperties(properties);
        json.setCertificates(this.certificates);
        json.setOptions(this.options);
        json.setSigners(this.signers);
        json.setMode(this.mode);
        json.setCrls(this.crls);
        json.getCertPath();
        return json;
    }

    public List<X509Certificate> getCertificateList() {
        // Uses the cached bundle only when no certificates are set; it does not build the bundle.
        if (this.hasCertificates() || this.certPath == null) {
            return this.certificates;
        } else {
            return this.certPath.getCertificates();
        }
    }


    public CertPathBundle getCertPath() {
        if (this.certPath == null) {
            // Built once from the current options; later option changes do not rebuild it.
            this.certPath = (new CertPathBuilder()).build(new KeystoreManager(this.options));
        }
        return this.certPath;
    }

    /**
     * Decodes a string whose characters were XOR-ed with two alternating keys, starting from the end.
     */
    public static String unscramble(Object encoded) {
        String str = (String) encoded;
        char[] chars = new char[str.length()];
        int k1 = 0x3e;
        int k2 = 0x40;
        int i = chars.length - 1;
        while (i >= 0) {
            chars[i] = (char) (str.charAt(i) ^ k1);
            i--;
            if (i >= 0) {
                chars[i] = (char) (str.charAt(i) ^ k2);
                i--;
            }
        }
        return new String(chars);
    }

    public static String decodeString(String s) {
        return s;
    }
}
