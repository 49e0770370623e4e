/*
 * Verifies an APK's signing data and reports either a pass/fail flag or the signer certificates.
 * Both public entry points take a file path from a ParamMap, check that the file exists and is
 * usable, and then run verifyApk. verifyApk finds the archive's end record and signing block,
 * parses the block's entry directory into ExtraEntry records, and runs a path-bound CMS check on
 * one entry if it is present. It then hands the archive regions to SigningBlockVerifier. Failures
 * become VerificationResult codes instead of exceptions, and the public methods turn those codes
 * into false or null.
 */
package com.ixlanix.core.verify;

import com.alveto.apk.common.text.TextCodec;
import com.alveto.apk.exception.ArchiveException;
import com.alveto.apk.exception.MessageCatalog;
import com.alveto.apk.exception.SignatureCheckException;
import com.alveto.apk.exception.SigningBlockException;
import com.alveto.apk.model.ExtraEntry;
import com.alveto.apk.util.ByteReader;
import com.alveto.core.cert.ByteUtils;
import com.alveto.core.cert.HexUtils;
import com.alveto.core.cert.StringDecoder;
import com.alveto.apk.zip.ApkSource;
import com.alveto.apk.zip.CentralDirectory;
import com.alveto.apk.zip.StringDecryptor;
import com.alveto.apk.zip.TrustStore;
import com.alveto.apk.zip.ZipLocator;
import com.alveto.cms.JarVerifier;
import com.alveto.core.util.IdKeys;
import com.app.core.io.error.VerifyFailure;
import com.b.b.i.ParamMap;
import com.qihoo.jiagu.EnvFlags;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;

/**
 * APK签名验证器
 * 负责验证APK文件的签名完整性和有效性
 */
public class ApkSignatureVerifier {

    /**
     * Length of the trailer cut from the end of the signing-block buffer; parseSigningBlock treats
     * everything before it as the data region.
     */
    private static final int HASH_SIZE = 0x20;
    /**
     * Used in parseSigningBlock as the byte size of one directory record (three 4-byte ints), not
     * as a retry count.
     */
    private static final int MAX_RETRIES = 12;
    /**
     * Offset inside the 32-byte trailer where the entry count is read, so the count is the
     * trailer's final 4 bytes (28 + 4 = 32).
     */
    private static final int BLOCK_HEADER_SIZE = 0x1C;

    private final boolean verbose;
    private final boolean strict;

    static {
        // Registers Bouncy Castle once per class load, before any CMSSignedData parsing;
        // Security.addProvider ignores a provider that is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    public ApkSignatureVerifier() {
        // Strict mode follows the environment flag EnvFlags.testEnv and verbose output is off.
        this(EnvFlags.testEnv, false);
    }

    public ApkSignatureVerifier(boolean verbose) {
        this(EnvFlags.testEnv, verbose);
    }

    public ApkSignatureVerifier(boolean strictMode, boolean verboseMode) {
        this.strict = strictMode;
        this.verbose = verboseMode;
    }

    /**
     * Returns true only when the path is non-blank, passes isValidFile and verifyApk reports
     * success; any exception thrown inside is logged and gives false.
     */
    public boolean verifyFile(ParamMap parameters) {
        VerificationResult result;
        try {
            String filePath = parameters.getString("");
            if (StringUtils2.isBlank(filePath)) {
                Log.error(TextCodec.decode(""));
                return false;
            }

            if (!isValidFile(new File(filePath))) {
                Log.error(MulApk.decode(""));
                return false;
            }

            // verifyApk catches the checked exceptions it expects and returns them as a failed
            // result, so this branch covers most verification failures.
            result = verifyApk(filePath);
            if (!result.isSuccess()) {
                Log.errorFormatted(TextCodec.decode(""), result.getMessage());
                return false;
            }
        } catch (Exception e) {
            Log.exception(e, MulApk.decode(""));
            return false;
        }

        Log.infoCaller(TextCodec.decode(""), result.getMessage());
        return true;
    }

    /**
     * Uses the same checks as verifyFile, but returns null on any failure and a possibly empty
     * list on success, so callers must tell null apart from empty.
     */
    public List<CertificateInfo> getCertificates(ParamMap parameters) {
        VerificationResult result;
        try {
            String filePath = parameters.getString("");
            if (StringUtils2.isBlank(filePath)) {
                Log.error(MulApk.decode(""));
                return null;
            }

            if (!isValidFile(new File(filePath))) {
                Log.error(TextCodec.decode(""));
                return null;
            }

            result = verifyApk(filePath);
            if (!result.isSuccess()) {
                Log.errorFormatted(MulApk.decode(""), result.getMessage());
                return null;
            }
        } catch (Exception e) {
            Log.exception(e, TextCodec.decode(""));
            return null;
        }

        Log.infoCaller(MulApk.decode(""), result.getMessage());
        // The certificates come from the signing-section search in verifyApk, not from the
        // verifier's result.
        return toCertInfos(result.getCertificates());
    }

    /**
     * Turns any exception from the validity check into false, so a bad path is logged and rejected
     * instead of thrown.
     */
    private boolean isValidFile(File apkFile) {
        try {
            return StringDecoder.isValid(apkFile);
        } catch (Exception e) {
            Log.exception(e, MulApk.decode(""));
            return false;
        }
    }

    private List<CertificateInfo> toCertInfos(List<X509Certificate> certificates) { // NOSONAR
        List<CertificateInfo> certInfoList = new ArrayList<>();

        // When the list holds only nulls, an empty list is returned instead of null.
        if (ListUtils.allNull(certificates)) {
            Log.error(TextCodec.decode(""));
            return certInfoList;
        }

        for (X509Certificate cert : certificates) {
            try {
                byte[] encoded = cert.getEncoded();
                String subjectDn = cert.getSubjectX500Principal().getName();
                String issuerDn = cert.getIssuerX500Principal().getName();
                // The serial number is written in base 16, so a serial of 255 becomes "ff".
                String serialNumber = cert.getSerialNumber().toString(0x10);
                String validityPeriod = String.format(TextCodec.decode(""),
                        DateUtils.formatDate(cert.getNotBefore()),
                        DateUtils.formatDate(cert.getNotAfter()));
                // Built from the certificate's full DER encoding through HexUtils.encode; no
                // digest is computed here.
                String fingerprint = ByteUtils.format(HexUtils.encode(encoded), "");
                String signatureAlgorithm = cert.getSigAlgName();
                String publicKeyAlgorithm = cert.getPublicKey().getAlgorithm();
                // Holds the X.509 version number as text, for example "3".
                String version = "" + cert.getVersion();
                CertificateInfo certInfo = new CertificateInfo(
                        encoded,
                        subjectDn,
                        issuerDn,
                        serialNumber,
                        validityPeriod,
                        fingerprint,
                        signatureAlgorithm,
                        publicKeyAlgorithm,
                        version
                );
                certInfoList.add(certInfo);
            } catch (CertificateEncodingException e) { // NOSONAR
                Log.exception(e, MulApk.decode(""));
            }
        }
        return certInfoList;
    }

    private VerificationResult verifyApk(String apkPath) {
        try (RandomAccessFile file = new RandomAccessFile(apkPath, TextCodec.decode(""))) {
            ApkSource source = new ApkSource(file);
            StringDecryptor apkEof = ZipLocator.find(source);

            // When the end record's magic matches here, the archive is rejected with code 0x2713
            // (10003) before the signing block is read.
            if (ZipLocator.matches(source, apkEof.getMagic())) {
                String errorMessage = MulApk.decode("");
                Log.error(errorMessage);
                return new VerificationResult(false, 0x2713, errorMessage);
            }

            ByteUtils.SigningSection findResult = ByteUtils.findSigningBlock(source, apkEof);
            ByteBuffer signingData = findResult.getBuffer();
            // Directory ints and entry data in the signing block are read as little-endian from
            // this point on.
            signingData.order(ByteOrder.LITTLE_ENDIAN);

            IdKeys<ByteBuffer, List<ExtraEntry>> idKeys = parseSigningBlock(signingData);
            signingData = idKeys.getFirst();
            List<ExtraEntry> entries = idKeys.getSecond();
            // Reversing the list means the verifier gets the entries in the opposite of directory
            // order.
            Collections.reverse(entries);

            // The path-bound entry check runs before the full block verification, and its failure
            // returns code 0x271C (10012).
            if (!checkSignatureBlock(apkPath, entries)) {
                String errorMessage = TextCodec.decode("");
                return new VerificationResult(false, 0x271C, errorMessage);
            }

            SigningBlockVerifier verifier = createVerifier(source, apkEof, findResult, signingData, entries);
            VerificationResult result = verifier.verify();
            // The certificates are attached after verify() so the caller gets them on every path
            // through the verifier.
            result.setCertificates(findResult.getCertificates());

            return result;

        } catch (IOException e) {
            Log.exception(e, MulApk.decode(""));
            return new VerificationResult(false, 0x2712, e.getMessage());
        } catch (SigningBlockException sbe) {
            Log.exception(sbe, TextCodec.decode(""));
            return new VerificationResult(false, 0x2718, sbe.getMessage());
        } catch (ArchiveException afe) {
            Log.exception(afe, MulApk.decode(""));
            return new VerificationResult(false, 0x2713, afe.getMessage());
        } catch (MessageCatalog mce) {
            Log.exception(mce, TextCodec.decode(""));
            return new VerificationResult(false, 0x2717, mce.getMessage());
        } catch (VerifyFailure vfe) {
            Log.exception(vfe, MulApk.decode(""));
            return new VerificationResult(false, 0x271D, vfe.getMessage());
        } catch (CMSException cmse) {
            Log.exception(cmse, TextCodec.decode(""));
            return new VerificationResult(false, 0x2719, cmse.getMessage());
        } catch (SignatureCheckException sce) { // NOSONAR
            Log.exception(sce, MulApk.decode(""));
            return new VerificationResult(false, 0x271D, sce.getMessage());
        }
    }

    private boolean checkSignatureBlock(String apkPath, List<ExtraEntry> entries) 
            throws MessageCatalog, IOException, VerifyFailure, CMSException, SignatureCheckException {

        // Collectors.toMap throws IllegalStateException if two entries share an id; verifyApk does
        // not catch it, so it reaches the public callers' generic catch.
        Map<Integer, byte[]> entryMap = entries.stream()
                .collect(Collectors.toMap(ExtraEntry::getId, ExtraEntry::getData));

        byte[] sigV4 = entryMap.get(0x20000003);
        if (sigV4 == null || sigV4.length <= 0) {
            // Without this block there is nothing further to check here
            Log.error(TextCodec.decode(""));
            return true;
        }

        Log.infoCaller(TextCodec.decode(""));
        // The path is split on a decoded separator, and at least two parts are needed; the last
        // part is passed to JarVerifier.
        String[] namesArr = apkPath.split(MulApk.decode(""));
        if (namesArr.length < 2) {
            Log.error(TextCodec.decode(""));
            return false;
        }

        ByteBuffer buffer = ByteUtils.slice(ByteBuffer.wrap(sigV4), 0x0, 0xc);
        // From the start of the entry the fields are read in order as a long version, an int
        // security version and an int magic; the magic must equal 0x30000001.
        long version = ByteReader.readLong(buffer);
        int securityVersion = buffer.getInt();
        int magic = buffer.getInt();

        if (magic != 0x30000001) {
            Log.error(MulApk.decode(""));
            return false;
        }

        File apkFile = new File(apkPath);
        byte[] v3Signature = entryMap.get(0x20000002);
        // Entry 0x20000002 is parsed as CMS signed data, and its verified content, read as UTF-8,
        // becomes the alias passed to JarVerifier.
        String certAlias = extractContent(v3Signature);
        boolean verified = JarVerifier.verify(apkFile, version, securityVersion, namesArr[namesArr.length - 1], certAlias);

        if (!verified) {
            Log.error(TextCodec.decode(""));
            return false;
        }

        Log.infoCaller(MulApk.decode(""));
        return true;
    }

    /**
     * Returns the signed content only if every signature checks out and the content is a raw byte
     * array; otherwise it throws SignatureCheckException, which also wraps any CMSException
     * message.
     */
    private static String extractContent(byte[] signedData) throws SignatureCheckException {
        try {
            CMSSignedData cmsSignedData = new CMSSignedData(signedData);
            
            if (!SignatureVerifier.verifySignatures(cmsSignedData)) {
                throw new SignatureCheckException(MulApk.decode(""));
            }

            Object signatureContent = cmsSignedData.getSignedContent().getContent();
            if (signatureContent instanceof byte[]) {
                return new String((byte[]) signatureContent, StandardCharsets.UTF_8);
            } else {
                throw new SignatureCheckException(TextCodec.decode(""));
            }
        } catch (CMSException e) {
            throw new SignatureCheckException(e.getMessage());
        }
    }

    /**
     * The data region's bytes are copied and reversed, and each record's offset and length index
     * into that reversed copy. The count sits at the end of the trailer, and the records are the
     * last 12 × count bytes of the data region. For example, 2 entries means the final 24 bytes.
     * Only ids in knownIds are kept. The id 0x20000000 becomes the returned buffer, which stays
     * null when that id is absent.
     */
    private IdKeys<ByteBuffer, List<ExtraEntry>> parseSigningBlock(ByteBuffer buffer) throws SigningBlockException {
        try {
            int startOffset = 0;
            int magicStartOffset = buffer.capacity() - HASH_SIZE;
            int magicEndOffset = buffer.capacity();

            ByteBuffer magicBuffer = ByteUtils.slice(buffer, magicStartOffset, magicEndOffset);
            ByteBuffer sizeBuffer = ByteUtils.slice(buffer, startOffset, buffer.capacity() - HASH_SIZE);
            ByteBuffer dataBuffer = sizeBuffer;

            byte[] dataBytes = new byte[sizeBuffer.capacity()];
            sizeBuffer.get(dataBytes, startOffset, dataBytes.length);
            byte[] reversedData = org.bouncycastle.util.Arrays.reverse(dataBytes);

            magicBuffer.position(BLOCK_HEADER_SIZE);
            int idCount = magicBuffer.getInt();

            // Each entry record is three ints: offset, length, id
            dataBuffer.position(dataBuffer.capacity() - MAX_RETRIES * idCount);

            ByteBuffer blockBuffer = null;
            List<ExtraEntry> parsedEntries = new ArrayList<>();

            for (int i = startOffset; i < idCount; i++) {
                int offset = dataBuffer.getInt();
                int length = dataBuffer.getInt();
                int id = dataBuffer.getInt();

                // Rejects a record that would read past the end of the data copy; the message
                // holds the computed end and the available length.
                if (offset + length > reversedData.length) {
                    throw new SigningBlockException("" + (offset + length) + "" + reversedData.length);
                }

                if (ByteUtils.knownIds().contains(id)) {
                    byte[] value = Arrays.copyOfRange(reversedData, offset, offset + length);
                    parsedEntries.add(new ExtraEntry(id, value));
                }

                if (id == 0x20000000) {
                    byte[] blockData = Arrays.copyOfRange(reversedData, offset, offset + length);
                    blockBuffer = ByteBuffer.wrap(blockData);
                }
            }
            return IdKeys.of(blockBuffer, parsedEntries);
        } finally {
            // Resets position and limit of the caller's buffer even when parsing throws; clear()
            // does not erase the bytes.
            buffer.clear();
        }
    }

    private SigningBlockVerifier createVerifier(TrustStore contents, StringDecryptor apkEof,
                                              ByteUtils.SigningSection findResult, ByteBuffer signingData, List<ExtraEntry> entries) {

        long signingBlockOffset = findResult.getOffset();

        // The first region covers the archive from byte 0 up to the signing block's offset, and
        // the second covers the central directory from the end record's offset and size.
        TrustStore content = contents.slice(0L, signingBlockOffset);
        TrustStore cdContents = contents.slice(apkEof.getOffset(), (long) apkEof.getSize());
        ByteBuffer cdBuf = apkEof.getBuffer();

        // The central directory is checked against the signing block offset before it is parsed
        // into a CentralDirectory.
        ZipLocator.check(cdBuf, signingBlockOffset);
        final CentralDirectory cdata = new CentralDirectory(cdBuf);
        final SigningBlockVerifier verifier = new SigningBlockVerifier(content, signingData, cdContents, cdata, entries);
        verifier.setVerbose(strict);
        return verifier;
    }
}
