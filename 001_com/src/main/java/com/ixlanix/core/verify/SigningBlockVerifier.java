/*
 * Verifies a CMS SignedData blob with BouncyCastle. It checks the signer signatures, extracts the
 * certificate chain and CRLs, checks each CRL's signature and revocation status against the chain,
 * and compares the digest records in the signed content with digests computed over the trust
 * stores and extra entries. The steps run in a fixed order: parse, chain, CRLs, CRL check,
 * content, signers. Any exception stops the run and produces a failed VerificationResult with code
 * 0x2710 + 1. Digest records read during verification are kept in the shared digests map.
 */
package com.ixlanix.core.verify;

import com.alveto.algorithm.DigestAlgorithm;
import com.alveto.algorithm.SignatureAlgorithm;
import com.alveto.apk.model.ExtraEntry;
import com.alveto.apk.zip.TrustStore;
import com.alveto.core.cert.ByteUtils;
import com.alveto.core.cert.HexUtils;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.Log;
import com.alveto.core.cert.StringDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.DigestException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.Store;

/**
 * A no-argument instance has a null buffer, so verify throws NullPointerException from
 * in.remaining(); that call is outside the try, so the exception is not turned into a failed
 * result.
 */
@NoArgsConstructor
public class SigningBlockVerifier {
    /**
     * Filled by verifyDigests. Entries are keyed by digest algorithm, so a later record whose
     * signature algorithm maps to the same digest algorithm overwrites the earlier value.
     */
    private Map<DigestAlgorithm, byte[]> digests = new HashMap<>();
    private JcaX509CertificateConverter certConverter = new JcaX509CertificateConverter();
    private JcaX509CRLConverter crlConverter = new JcaX509CRLConverter();
    private ByteBuffer signatureBuffer;
    private TrustStore trustStore;
    private TrustStore crlStore;
    private TrustStore extraStore;
    private List<ExtraEntry> extraCerts;
    /**
     * When set through the generated setVerbose, getCertificateChain logs every certificate's
     * details.
     */
    @Setter
    private boolean verbose;

    /**
     * The references are stored as given; verify later reads signatureBuffer from its position to
     * its limit.
     */
    public SigningBlockVerifier(TrustStore trustStore, ByteBuffer signatureBuffer, TrustStore crlStore, TrustStore extraStore, List<ExtraEntry> extraCerts) {
        this.trustStore = trustStore;
        this.signatureBuffer = signatureBuffer;
        this.crlStore = crlStore;
        this.extraStore = extraStore;
        this.extraCerts = extraCerts;
    }

    public VerificationResult verify() {
        return this.parseBuffer(this.signatureBuffer);
    }

    private VerificationResult parseBuffer(ByteBuffer in) {
        return this.parseSignature(in, true);
    }

    /**
     * Exceptions thrown inside the try become a failed result carrying the exception's message,
     * which may be null for an exception built without one.
     */
    private VerificationResult parseSignature(ByteBuffer in, boolean verifyContent) {
        // Copies all remaining bytes and advances the buffer's position to its limit, so a second
        // call sees no data.
        byte[] cmsData = new byte[in.remaining()];
        in.get(cmsData);

        try {
            CMSSignedData signedData = this.parseSignedData(cmsData);
            List chain = this.getCertificateChain(signedData);
            List crls = this.getCrls(signedData);
            this.verifyCrls(crls, chain);
            if (verifyContent) {
                this.verifyContent(signedData);
            }

            List signerInfos = this.getSignerInfos(signedData);
            // 0x2710 is 10000 and marks success; the catch below uses 0x2711, which is 10001.
            VerificationResult vr = new VerificationResult(true, 0x2710, TextDecoder.decode(""));
            vr.setCrls(crls);
            vr.setCertificates(chain);
            // The raw BouncyCastle store is exposed alongside the converted chain set just above.
            vr.setCertificateStore(signedData.getCertificates());
            vr.setSigners(signerInfos);
            vr.setExtraEntries(this.extraCerts);
            return vr;
        } catch (Exception e) {
            Log.exception(e, StringDecoder.decode(""));
            return new VerificationResult(false, 0x2711, e.getMessage());
        }
    }

    /**
     * Fails with the signer count as the message when there are no signers; otherwise returns a
     * new ArrayList copy of the signers.
     */
    private List<SignerInformation> getSignerInfos(CMSSignedData signedData) throws Exception {
        SignerInformationStore signerStore = signedData.getSignerInfos();
        int size = signerStore.size();
        if (size <= 0) {
            throw new Exception(size + "") {
            };
        } else {
            Collection signers = signerStore.getSigners();
            return new ArrayList(signers);
        }
    }

    /**
     * A parse error surfaces as CMSException and is wrapped. The exception thrown when
     * verifySignatures returns false is not a CMSException, so it passes straight out of this
     * method.
     */
    private CMSSignedData parseSignedData(byte[] cmsData) throws Exception {
        try {
            CMSSignedData signedData = new CMSSignedData(cmsData);
            if (!SignatureVerifier.verifySignatures(signedData)) {
                throw new Exception(StringDecoder.decode("")) {
                };
            } else {
                return signedData;
            }
        } catch (CMSException e) {
            throw new Exception(TextDecoder.decode(""), e) {
            };
        }
    }

    /**
     * An empty chain is an error. A CertificateEncodingException from logCertificate is a
     * CertificateException, so verbose logging failures are wrapped here too.
     */
    private List<X509Certificate> getCertificateChain(CMSSignedData signedData) throws Exception {
        Store certStore = signedData.getCertificates();

        try {
            List chain = this.getCertificatesFromStore(certStore);
            // The chain keeps the order the store returns; no path building or ordering is done
            // here.
            if (chain != null && !chain.isEmpty()) {
                if (this.verbose) {
                    int index = 0;

                    while (index < chain.size()) {
                        Log.infoCaller(TextDecoder.decode(""), new Object[]{index});
                        this.logCertificate((X509Certificate) chain.get(index++));
                    }
                }

                return chain;
            } else {
                throw new Exception(StringDecoder.decode("")) {
                };
            }
        } catch (CertificateException e) {
            throw new Exception(StringDecoder.decode(""), e) {
            };
        }
    }

    /**
     * getMatches(null) selects every holder in the store. A null store or no matches yields an
     * immutable empty list, so callers must not add to the result.
     */
    private List<X509Certificate> getCertificatesFromStore(Store<X509CertificateHolder> certStore) throws CertificateException {
        if (certStore == null) {
            return Collections.emptyList();
        } else {
            Collection certCollection = certStore.getMatches(null);
            if (certCollection != null && certCollection.iterator().hasNext()) {
                List certificateList = new ArrayList();
                Iterator iterator = certCollection.iterator();

                while (iterator.hasNext()) {
                    X509CertificateHolder c = (X509CertificateHolder) iterator.next();
                    certificateList.add(this.certConverter.getCertificate(c));
                }

                return certificateList;
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Uses the same pattern as getCertificatesFromStore; a conversion failure of any CRL aborts
     * with a wrapped exception.
     */
    private List<X509CRL> getCrls(CMSSignedData signedData) throws Exception {
        Store crlStore = signedData.getCRLs();
        if (crlStore == null) {
            return Collections.emptyList();
        } else {
            Collection crlCollection = crlStore.getMatches(null);
            if (crlCollection != null && crlCollection.iterator().hasNext()) {
                Iterator iterator = crlCollection.iterator();
                List crlList = new ArrayList();

                try {
                    while (iterator.hasNext()) {
                        X509CRLHolder c = (X509CRLHolder) iterator.next();
                        crlList.add(this.crlConverter.getCRL(c));
                    }

                    return crlList;
                } catch (CRLException e) {
                    throw new Exception(TextDecoder.decode(""), e) {
                    };
                }
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * A SignatureException from any CRL aborts at once. Otherwise the per-CRL results are ANDed,
     * and an empty list leaves kk true.
     */
    private void verifyCrls(List<X509CRL> crls, List<X509Certificate> chain) throws Exception {
        if (crls != null) {
            boolean kk = true;

            Iterator it;
            try {
                // every CRL is checked, even after one has failed
                for (it = crls.iterator(); it.hasNext(); kk &= this.verifyCrlChain((X509CRL) it.next(), chain)) {
                    ;
                }
            } catch (SignatureException e) {
                throw new Exception(StringDecoder.decode(""), e) {
                };
            }

            if (!kk) {
                throw new Exception(TextDecoder.decode("")) {
                };
            }
        }
    }

    /**
     * Checks only chain certificates whose subject DN string exactly equals the CRL issuer DN
     * string. If none matches, the loop ends and true is returned. Example: for chain [leaf issued
     * by CA, CA] and a CRL from CA, only the CA entry is passed on.
     */
    private boolean verifyCrlChain(X509CRL crl, List<X509Certificate> chain) throws SignatureException {
        boolean verified = true;
        Iterator iterator = chain.iterator();

        while (true) {
            X509Certificate c;
            do {
                if (!iterator.hasNext()) {
                    return verified;
                }

                c = (X509Certificate) iterator.next();
            } while (!crl.getIssuerX500Principal().getName().equals(c.getSubjectX500Principal().getName()));

            if (!this.verifyCrlIssuer(crl, c, chain)) {
                verified = false;
            }
        }
    }

    /**
     * Any verification failure becomes a SignatureException, which makes verifyCrls abort instead
     * of returning false.
     */
    private boolean verifyCrlIssuer(X509CRL crl, X509Certificate issuer, List<X509Certificate> chain) throws SignatureException {
        try {
            crl.verify(issuer.getPublicKey());
            return this.checkRevocation(crl, chain);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | CRLException | NoSuchProviderException e) {
            throw new SignatureException(TextDecoder.decode(""), e);
        }
    }

    // True only if at least one certificate issued by the CRL issuer is present and none of them is revoked.
    private boolean checkRevocation(X509CRL crl, List<X509Certificate> chain) {
        boolean verified = false;
        Iterator iterator = chain.iterator();

        while (iterator.hasNext()) {
            X509Certificate c = (X509Certificate) iterator.next();
            // Compares against the certificate's issuer, not its subject. Example: with chain
            // [leaf issued by CA, CA issued by Root] and a CRL from CA, only the leaf is examined.
            if (!crl.getIssuerX500Principal().getName().equals(c.getIssuerX500Principal().getName())) {
                continue;
            }

            // The first revoked certificate ends the scan with false after logging its subject and
            // the CRL issuer.
            if (crl.getRevokedCertificate(c) != null) {
                Log.infoCaller(StringDecoder.decode(""), new Object[]{c.getSubjectX500Principal().getName(), crl.getIssuerX500Principal().getName()});
                return false;
            }

            verified = true;
        }

        return verified;
    }

    /**
     * The signed content must be a byte array. Digest, signature and I/O errors are wrapped, while
     * the mismatch exception thrown inside is none of those types and passes through unchanged.
     */
    private void verifyContent(CMSSignedData signedData) throws Exception {
        Object content = signedData.getSignedContent().getContent();
        if (content instanceof byte[]) {
            try {
                boolean contentVerified = this.verifyDigests((byte[]) content);
                if (!contentVerified) {
                    throw new Exception(TextDecoder.decode("")) {
                    };
                }
            } catch (DigestException | SignatureException | IOException e) {
                throw new Exception(StringDecoder.decode(""), e) {
                };
            }
        } else {
            throw new Exception(StringDecoder.decode("")) {
            };
        }
    }

    // Reads the digest records of the signed content and compares them with freshly computed digests.
    private boolean verifyDigests(byte[] data) throws DigestException, SignatureException, IOException {
        // Each little-endian record holds length, sequence, digestLength, algorithmId and
        // expectedLength, followed by expectedLength digest bytes.
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // If 1 to 4 bytes remain, they are ignored. A shorter partial record makes getInt throw
        // BufferUnderflowException, which the generic catch in parseSignature turns into a
        // failure.
        while (in.remaining() > 4) {
            int length = in.getInt();
            int sequence = in.getInt();
            Log.infoCaller(TextDecoder.decode(""), new Object[]{length, sequence});
            int digestLength = in.getInt();
            int algorithmId = in.getInt();
            int expectedLength = in.getInt();
            // digestLength must cover the algorithm id and length fields (4 + 4) plus the digest.
            // For a 32-byte digest, digestLength is 40 and the whole record is 20 + 32 = 52 bytes.
            if (digestLength != 8 + expectedLength) {
                throw new SignatureException(digestLength + "" + expectedLength);
            }

            // The length and sequence fields are only logged, so parsing relies on the fields
            // following each other back to back.
            ByteBuffer digestBytes = ByteUtils.slice(in, expectedLength);
            byte[] digestValue = new byte[digestBytes.remaining()];
            digestBytes.get(digestValue);
            SignatureAlgorithm sa = SignatureAlgorithm.fromId(algorithmId);
            if (sa == null) {
                // An unknown signature algorithm id aborts, with the id as the message.
                throw new SignatureException(algorithmId + "");
            }

            DigestAlgorithm digestAlgorithm = sa.getDigestAlgorithm();
            this.digests.put(digestAlgorithm, digestValue);
        }

        boolean verified = true;
        Set algorithms = this.digests.keySet();
        TrustStore[] trustStores = new TrustStore[]{this.trustStore, this.crlStore, this.extraStore};
        // Computes fresh digests, only for the algorithms found in the records, over the three
        // stores in this order together with the extra entries.
        Map output = ByteUtils.computeDigests(algorithms, trustStores, this.extraCerts);

        Map.Entry entry;
        // The update clause logs the running result after each algorithm. A mismatch does not stop
        // the loop, so every algorithm is compared and logged.
        for (Iterator iterator = this.digests.entrySet().iterator(); iterator.hasNext(); Log.infoCaller(TextDecoder.decode(""), new Object[]{verified, ((DigestAlgorithm) entry.getKey()).getName()})) {
            entry = (Map.Entry) iterator.next();
            DigestAlgorithm algorithm = (DigestAlgorithm) entry.getKey();
            byte[] digest = (byte[]) entry.getValue();
            byte[] verificationDigest = (byte[]) output.get(algorithm);
            // When output has no digest for an algorithm, verificationDigest is null and
            // Arrays.equals fails, so a missing computed digest counts as a mismatch.
            if (!Arrays.equals(verificationDigest, digest)) {
                verified = false;
                Log.errorFormatted(StringDecoder.decode(""), new Object[]{algorithm.getName(), ByteUtils.format(verificationDigest, ""), ByteUtils.format(digest, "")});
            }
        }

        return verified;
    }

    /**
     * Returns the bit length of the RSA modulus, the EC group order or the DSA prime p; a 2048-bit
     * RSA modulus gives 2048. Returns -1 for other key types or for a DSA key without parameters.
     */
    private int keySize(PublicKey key) {
        int keySize = -1;
        if (key instanceof RSAKey) {
            keySize = ((RSAKey) key).getModulus().bitLength();
        }

        if (key instanceof ECKey) {
            keySize = ((ECKey) key).getParams().getOrder().bitLength();
        }

        if (key instanceof DSAKey) {
            DSAParams params = ((DSAKey) key).getParams();
            if (params != null) {
                keySize = params.getP().bitLength();
            }
        }

        return keySize;
    }

    /**
     * getEncoded may throw CertificateEncodingException, which propagates to getCertificateChain.
     */
    private void logCertificate(X509Certificate cert) throws CertificateEncodingException {
        byte[] certencoded = cert.getEncoded();
        Log.infoCaller(StringDecoder.decode(""), new Object[]{cert.getSubjectX500Principal()});
        Log.infoCaller(TextDecoder.decode(""), new Object[]{cert.getIssuerX500Principal()});
        // 0x52 & 0x3d evaluates to 0x10, so the serial number is printed in radix 16.
        Log.infoCaller(StringDecoder.decode(""), new Object[]{cert.getSerialNumber().toString(0x52 & 0x3d)});
        Log.infoCaller(TextDecoder.decode(""), new Object[]{DateUtils.formatDate(cert.getNotBefore()), DateUtils.formatDate(cert.getNotAfter())});
        Log.infoCaller(StringDecoder.decode(""), new Object[]{ByteUtils.format(HexUtils.encode(certencoded), TextDecoder.decode(""))});
        Log.infoCaller(StringDecoder.decode(""), new Object[]{cert.getSigAlgName()});
        PublicKey pk = cert.getPublicKey();
        Log.infoCaller(TextDecoder.decode(""), new Object[]{pk.getAlgorithm(), this.keySize(pk)});
        Log.infoCaller(StringDecoder.decode(""), new Object[]{cert.getVersion()});
    }

    // XORs the characters from the end backwards, alternating between two keys.
    public static String decodeString(Object str) {
        String result = (String) str;
        int endPos = result.length();
        char[] retChars = new char[endPos];
        // The keys differ from CertificateInfo's helper: the last character uses 0x2c and the one
        // before it uses 0x52. For a 4-character input, indexes 3, 2, 1 and 0 get 0x2c, 0x52, 0x2c
        // and 0x52.
        char xorOdd = (char) (0x52);
        int cursor = endPos - 1;
        char xor = (char) (0x2c);

        while (cursor >= 0) {
            retChars[cursor] = (char) (result.charAt(cursor--) ^ xor);
            if (cursor < 0) {
                break;
            }

            retChars[cursor] = (char) (result.charAt(cursor--) ^ xorOdd);
        }

        return new String(retChars);
    }

    /**
     * Returns its argument unchanged; unlike CertificateInfo.decode it accepts only a String, so
     * no cast is involved.
     */
    public static String decode(String s) {
        return s;
    }
}
