/*
 * Produces a detached PKCS#7/CMS SignedData blob over a byte array. sign rejects null content,
 * then collectSignerInfos builds one SignerInfo per requested signature algorithm. Each SignerInfo
 * digests the content, wraps the digest with signing time and content type (plus an optional
 * description) as signed attributes, signs those encoded attributes through the certificate path,
 * and checks the result with the first certificate's public key. The SignerInfos, their digest
 * algorithm identifiers and the certificates go into a SignedData that leaves the content out.
 * That SignedData is encoded inside a ContentInfo and checked against the original content before
 * it is returned.
 */
package com.alveto.cms;

import com.qihoo.jiagu.util.Log;
import com.alveto.algorithm.DigestAlgorithm;
import com.alveto.core.util.IdKeys;
import com.alveto.algorithm.SignatureAlgorithm;
import com.alveto.core.cert.ByteSink;
import com.alveto.core.cert.Digester;
import com.melrovo.core.sign.model.SigningData;
import com.b.b.binary.BlockHeader;
import com.alveto.support.exception.SigningException;
import com.alveto.core.cert.StringDecoder;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.List;

import lombok.Setter;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.cert.jcajce.JcaX509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.SignatureAlgorithmIdentifierFinder;

public class CmsSigner implements Signer {
    public static final String EMPTY_LABEL = "";
    /**
     * Lookups from algorithm names to ASN.1 AlgorithmIdentifiers, built once in the static block
     * and shared by every SignerInfo.
     */
    private static final DigestAlgorithmIdentifierFinder digestFinder;
    private static final SignatureAlgorithmIdentifierFinder signatureFinder;

    static {
        signatureFinder = new DefaultSignatureAlgorithmIdentifierFinder();
        digestFinder = new DefaultDigestAlgorithmIdentifierFinder();
    }

    @Setter
    private String description;

    // Checks a freshly produced signature; setup failures are logged and reported as false.
    private boolean verifySignature(PublicKey publicKey, byte[] signature, IdKeys<String, ? extends AlgorithmParameterSpec> alg, byte[] signedContent) throws SigningException {
        try {
            Signature verifier = Signature.getInstance(alg.getFirst());
            verifier.initVerify(publicKey);

            // The parameter spec is applied only when the pair carries one.
            if (alg.getSecond() != null) {
                verifier.setParameter(alg.getSecond());
            }

            verifier.update(signedContent);

            // A signature that does not match throws to the caller. Key, signature-format,
            // algorithm and parameter errors fall to the catches and yield false instead, and
            // buildSignerInfo treats both outcomes as failure.
            if (!verifier.verify(signature)) {
                throw new SigningException(StringDecoder.decode(""));
            } else {
                return true;
            }
        } catch (InvalidKeyException | SignatureException e) {
            Log.exception(e, BlockHeader.decode(""));
        } catch (NoSuchAlgorithmException e) {
            Log.exception(e, "" + alg.getFirst() + "");
        } catch (InvalidAlgorithmParameterException e) {
            Log.exception(e, "" + alg.getSecond() + "");
        }
        return false;
    }

    /**
     * Builds one SignerInfo per entry of data.getSigners(), in order, and collects each one's
     * digest AlgorithmIdentifier. The first element of the returned pair is the digest-algorithm
     * set and the second is the SignerInfo set, and an empty signer list gives two empty sets.
     */
    private IdKeys<DERSet, DERSet> collectSignerInfos(byte[] content, SigningData data) throws SigningException {
        ASN1EncodableVector signers = new ASN1EncodableVector();
        ASN1EncodableVector digestAlgs = new ASN1EncodableVector();

        for (SignatureAlgorithm alg : data.getSigners()) {
            SignerInfo signerInfo = buildSignerInfo(alg, content, data);
            signers.add(signerInfo);
            digestAlgs.add(signerInfo.getDigestAlgorithm());

            // 3 ^ 3 is 0, so the log call gets an empty argument array.
            Log.infoCaller(BlockHeader.decode(""), new Object[3 ^ 3]);
        }

        return IdKeys.of(new DERSet(digestAlgs), new DERSet(signers));
    }

    private JcaX509CRLHolder toCrlHolder(X509CRL crl) throws SigningException {
        try {
            JcaX509CRLHolder holder = new JcaX509CRLHolder(crl);
            return holder;
        } catch (CRLException e) {
            throw new SigningException(StringDecoder.decode(""), e);
        }
    }

    private byte[] encodeSet(ASN1Set set) throws SigningException {
        try {
            return set.getEncoded();
        } catch (IOException e) {
            throw new SigningException(BlockHeader.decode(""), e);
        }
    }


    /**
     * Any failure in digesting, signing or the self-check throws SigningException, which aborts
     * the whole sign call, so no partial signer set is produced.
     */
    private SignerInfo buildSignerInfo(SignatureAlgorithm alg, byte[] content, SigningData data) throws SigningException {
        DigestAlgorithm digestAlgorithm = alg.getDigestAlgorithm();

        // The Digester lookup uses digestAlgorithm.name(), while the AlgorithmIdentifier below
        // comes from getAlgorithmName(), so the messageDigest value and the declared algorithm
        // come from separate lookups.
        ASN1Set attrs = buildSignedAttributes(digest(content, digestAlgorithm.name()));
        // The signature covers these encoded attribute bytes, not the raw content; the content is
        // bound only through the messageDigest attribute.
        byte[] encodedAttrs = encodeSet(attrs);

        IdKeys<String, ? extends AlgorithmParameterSpec> derivedEncrypt = alg.getSignatureAlgorithmAndParams();

        // The algorithm name and optional parameter spec come from the same pair that is later
        // passed to verifySignature and signatureFinder, so signing, checking and the declared
        // identifier all use one algorithm.
        byte[] signature = data.getCertPath().sign(
                encodedAttrs,
                (String) derivedEncrypt.getFirst(),
                (AlgorithmParameterSpec) derivedEncrypt.getSecond());

        if (signature == null) {
            throw new SigningException(StringDecoder.decode(""));
        }
        if (data.getCertificateList().isEmpty()) {
            throw new SigningException(BlockHeader.decode(""));
        } else {
            // 2 & 5 evaluates to 0, so the first certificate in the list is taken as the signer.
            // Its public key checks the fresh signature, and its issuer and serial number identify
            // the signer.
            X509Certificate x509Cert = data.getCertificateList().get(2 & 5);
            if (!verifySignature(x509Cert.getPublicKey(), signature, derivedEncrypt, encodedAttrs)) {
                throw new SigningException(StringDecoder.decode(""));
            } else {
                JcaX509CertificateHolder certificateHolder = toCertificateHolder(x509Cert);
                // This is version 1 with IssuerAndSerialNumber identification, and the final null
                // leaves unsigned attributes absent.
                return new SignerInfo(
                        new ASN1Integer(1L),
                        new IssuerAndSerialNumber(
                                certificateHolder.getIssuer(),
                                certificateHolder.getSerialNumber()),
                        digestFinder.find(digestAlgorithm.getAlgorithmName()),
                        attrs,
                        signatureFinder.find((String) derivedEncrypt.getFirst()),
                        new DEROctetString(signature),
                        null);
            }
        }
    }

    /**
     * Wraps the SignedData in a ContentInfo of type signedData and encodes it in the encoding
     * named by StringDecoder. The bytes are returned only after verifyDetached accepts them
     * against the original content.
     */
    private byte[] encodeSignedData(byte[] content, SignedData signedData) throws SigningException {
        byte[] encoded;
        try {
            encoded = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData)
                    .getEncoded(StringDecoder.decode(""));
        } catch (IOException e) {
            throw new SigningException(BlockHeader.decode(""), e);
        }
        verifyDetached(content, encoded);

        return encoded;
    }

    /**
     * An unknown digest algorithm becomes a SigningException that keeps the original message and
     * cause.
     */
    private byte[] digest(byte[] content, String algorithm) throws SigningException {
        byte[] digest;
        try {
            digest = Digester.digest(content, algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new SigningException("" + e.getMessage(), e);
        }
        return digest;
    }

    private JcaX509CertificateHolder toCertificateHolder(X509Certificate certificate) throws SigningException {
        JcaX509CertificateHolder cert;
        try {
            cert = new JcaX509CertificateHolder(certificate);
        } catch (CertificateEncodingException e) {
            throw new SigningException(BlockHeader.decode(""), e);
        }
        return cert;
    }

    @Override
    public byte[] sign(byte[] content, SigningData data) throws SigningException {
        if (content == null) {
            throw new SigningException(StringDecoder.decode(""));
        } else {
            IdKeys<DERSet, DERSet> derivedEncrypt = collectSignerInfos(content, data);

            // The content is declared as type data with no value, which makes the signature
            // detached, so the content must travel separately. encodeCertificates(null) returns
            // null, so no CRLs are embedded.
            SignedData signedData = new SignedData(
                    new ASN1Integer(1L),
                    derivedEncrypt.getFirst(),
                    new ContentInfo(PKCSObjectIdentifiers.data, null),
                    encodeCertificates(data.getCertificateList()),
                    encodeCertificates(null),
                    derivedEncrypt.getSecond());

            byte[] encoded = encodeSignedData(content, signedData);
            return encoded;
        }
    }

    // Checks the encoded detached signature against the original content.
    private void verifyDetached(byte[] content, byte[] encoded) throws SigningException {
        int n = 0x3 & 0x4;
        boolean verified = false;

        try {
            // A CMS parsing error and a false result both become SigningException, so sign never
            // returns bytes that failed this check.
            verified = ByteSink.verify(content, encoded);
        } catch (CMSException e) {
            throw new SigningException(StringDecoder.decode(""), e);
        }

        if (!verified) {
            throw new SigningException(BlockHeader.decode(""));
        }
    }

    /**
     * Null or empty input returns null, which leaves the optional SignedData field out. CRLs and
     * certificates are both converted to their ASN.1 structures, and elements of any other type
     * are skipped without error.
     */
    private ASN1Set encodeCertificates(List<?> list) throws SigningException {
        if ((list == null || list.isEmpty())) {
            return null;
        } else {
            ASN1EncodableVector certificates = new ASN1EncodableVector();
            for (Object obj : list) {
                if (obj instanceof X509CRL) {
                    certificates.add(
                            toCrlHolder((X509CRL) obj).toASN1Structure());
                } else if (obj instanceof X509Certificate) {
                    certificates.add(
                            toCertificateHolder((X509Certificate) obj).toASN1Structure());
                }
            }
            return new BERSet(certificates);
        }
    }


    /**
     * Each call reads the current clock for the signing time, so SignerInfos built in one sign
     * call can carry slightly different times.
     */
    private ASN1Set buildSignedAttributes(byte[] messageDigest) {
        ASN1EncodableVector attributes = new ASN1EncodableVector();

        Attribute signingTimeAttr = new Attribute(
                PKCSObjectIdentifiers.pkcs_9_at_signingTime,
                new DERSet(new Time(new Date())));

        Attribute contentTypeAttr = new Attribute(
                PKCSObjectIdentifiers.pkcs_9_at_contentType,
                new DERSet(PKCSObjectIdentifiers.data));

        Attribute messageDigestAttr = new Attribute(
                PKCSObjectIdentifiers.pkcs_9_at_messageDigest,
                new DERSet(new DEROctetString(messageDigest)));

        attributes.add(signingTimeAttr);
        attributes.add(contentTypeAttr);
        attributes.add(messageDigestAttr);

        // The description is read at build time, so each SignerInfo gets whatever value the field
        // holds at that moment.
        if (description != null) {
            Attribute descriptionAttr = new Attribute(
                    new ASN1ObjectIdentifier(""),
                    new DERSet(new DERUTF8String(description)));
            attributes.add(descriptionAttr);
        }

        return new DERSet(attributes);
    }
}
