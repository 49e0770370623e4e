/*
 * Verifies an APK against a signing block stored inside it. verify reads a footer and section
 * headers at a given offset, then parses digest, envelope and archive sections from a 4096-aligned
 * position into one shared SignerOptions. The envelope payload drives a digest over the start of
 * the file, and its CMS signers are checked for a name attribute. The archive section lists jar
 * entries with expected sizes and bytes: plain entries are checked directly, while names
 * containing a separator are chunks nested in an inner zip entry. Any mismatch throws
 * VerifyFailure, but an spr matching no configured wildcard returns true without any checks.
 */
package com.alveto.cms;

import com.b.b.binary.Archive;
import com.b.b.binary.BlockHeader;
import com.b.b.binary.Chunk;
import com.b.b.binary.DigestBlock;
import com.b.b.binary.DigestCalculator;
import com.b.b.binary.Envelope;
import com.b.b.binary.SectionHeader;
import com.b.b.binary.IntPair;
import com.b.b.binary.SignerOptions;
import com.b.b.binary.TimedRecord;
import com.app.core.io.error.VerifyFailure;
import com.alveto.apk.exception.MessageCatalog;
import com.alveto.apk.exception.SignatureCheckException;
import com.alveto.core.cert.ByteSink;
import com.alveto.core.cert.JarEntryUtils;
import com.alveto.core.util.IdKeys;
import com.common.base.codec.StringDecryptor;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

public class JarVerifier {
    /**
     * Clears the expected signer name when tp is one key type, or when tp is another type and the
     * entry's tag path matches a decoded value, then checks every signer of ver against the
     * resulting name.
     */
    private static void checkSignerCert(byte[] ver, String target, String tp, String path) throws CMSException, VerifyFailure {
        if (AppConfig.decode((Object) "").equals(tp)) {
            target = "";
        } else if (StringDecryptor.decrypt("").equals(tp) && AppConfig.decode((Object) "").equals(path)) {
            target = "";
        }
        verifySigners(target, ver, tp);
    }

    /**
     * Clears the expected signer name for one key type before checking the signers.
     */
    private static void verifySignatureFor(byte[] signature, String target, String tp)
            throws CMSException, VerifyFailure {
        String localTarget = target;
        if (AppConfig.decode((Object) "").equals(tp)) {
            localTarget = "";
        }
        verifySigners(localTarget, signature, tp);
    }

    /**
     * Fills sic with the sections. offset counts bytes consumed since the block start, including
     * headers and alignment, and each header's length is used as that section's start position. A
     * later start means the gap is read into extra, and an earlier start means overlap and fails.
     * Each gap replaces extra, so only the last gap is kept.
     */
    private static void verifyBlocks(SignerOptions sic, int sz, FileInputStream binary, long endpos)
            throws VerifyFailure, IOException {
        byte[] extra = new byte[0];
        int offset = sz;
        for (SectionHeader h : sic.getHeaders()) {
            if (offset > h.getLength()) {
                throw new VerifyFailure(StringDecryptor.decrypt(""));
            }
            if (offset < h.getLength()) {
                // Gap and section sizes are bounded by the bytes left in the file before any array
                // is allocated.
                if ((long) h.getLength() - offset > remainingBytes(binary)) {
                    throw new VerifyFailure(StringDecryptor.decrypt(""));
                }
                extra = new byte[h.getLength() - offset];
                // Adds the count actually read, so a short read leaves offset behind and surfaces
                // in a later position check.
                offset += binary.read(extra);
            }

            if (h.getFlags() < 0 || h.getFlags() > remainingBytes(binary)) {
                throw new VerifyFailure(StringDecryptor.decrypt(""));
            }
            byte[] data = new byte[h.getFlags()];
            offset += binary.read(data);
            // Sections of any other type are still read, which advances offset, but are not
            // stored.
            if (h.getType() == 1) {
                sic.add(DigestBlock.parse(data));
            } else if (h.getType() == 2) {
                sic.add(Envelope.parse(data));
            } else if (h.getType() == 3) {
                sic.add(Archive.parse(data));
            }
        }

        // After the last section, the consumed byte count must equal the footer's offset field.
        if (offset != sic.getFooter().getOffset()) {
            throw new VerifyFailure(AppConfig.decode((Object) ""));
        }

        // The payload must carry a pair under key 1. Only a TimedRecord is checked further: its
        // nonce must equal the aligned start position and its timestamp the length of the last
        // gap. Other pair kinds pass unchecked.
        IntPair p = sic.getEnvelope().getPayload().findPair(1);
        if (p == null) {
            throw new VerifyFailure(StringDecryptor.decrypt(""));
        }
        if (p instanceof TimedRecord) {
            TimedRecord tr = (TimedRecord) p;
            if (endpos != tr.getNonce()) {
                throw new VerifyFailure(AppConfig.decode((Object) ""));
            }
            if (extra.length != tr.getTimestamp()) {
                throw new VerifyFailure(StringDecryptor.decrypt(""));
            }
            /* keep the gap bytes for the later stream check */
            sic.putBlock("", extra);
        }
    }

    /**
     * Verifies the apk signing block, then the signer names and the listed jar entries.
     */
    public static boolean verify(File apk, long offset, long endpos, String spr, String sig)
            throws IOException, VerifyFailure, MessageCatalog, CMSException, SignatureCheckException {
        // Nothing is read from the file in this case, so a non-matching spr always succeeds.
        if (SignerConfig.names.stream().noneMatch(name -> StringUtils2.matchesWildcard(spr, name))) {
            Log.warn(AppConfig.decode((Object) ""));
            return true; // return true to continue
        }
        // kk supplies the expected signer name first and the key type second to the signer checks
        // below.
        IdKeys kk = JarEntryUtils.loadKeys(sig);
        /* read SigningBlock from apk */
        SignerOptions sic = readSigningBlock(apk, offset, endpos);
        // The stream starts at file offset 0, so the digest covers the first p bytes of the file.
        try (FileInputStream ins = new FileInputStream(apk)) {
            long p = sic.getEnvelope().getPayload().getSize();
            byte[] xv = sic.getEnvelope().getPayload().getBytes();
            IntPair aa = sic.getEnvelope().getPayload().findPair(1);
            // When key 1 is not a TimedRecord, this default gives a nonce of 0 to verifyStream.
            TimedRecord oo = new TimedRecord(0L, 0L, null);
            if (aa instanceof TimedRecord) {
                oo = (TimedRecord) aa;
            }
            /*verify chunk of signing block payload*/
            verifyStream(ins, p, xv, oo.getNonce(), sic.getBlock(""));
            /*verify the signer names of the payload signature*/
            verifySignatureFor(xv, (String) kk.getFirst(), (String) kk.getSecond());
        }
        //verify contents
        verifyJarEntries(apk, sic, kk);
        return true;
    }

    private static SignerOptions readSigningBlock(File apk, long offset, long endpos)
            throws IOException, VerifyFailure {
        SignerOptions sic = new SignerOptions();
        try (FileInputStream binary = new FileInputStream(apk)) {
            int size = 0;
            binary.skip(offset);

            // The footer is parsed first, and its offset field must equal the caller's endpos.
            byte[] sb = new byte[BlockHeader.size()];
            size += binary.read(sb);
            sic.setFooter(BlockHeader.parse(sb));
            if (sic.getFooter().getOffset() != endpos) {
                throw new VerifyFailure(StringDecryptor.decrypt(""));
            }
            /* read the remaining header(s) */
            for (int i = 0; i < sic.getFooter().getCount(); i++) {
                // Each section header is 12 bytes, and the footer's count says how many follow.
                sb = new byte[12];
                size += binary.read(sb);
                sic.add(SectionHeader.parse(sb));
            }
            /* align the position to 4K */
            endpos = alignUp(4096L, offset + size);
            size += binary.skip(endpos - offset - size);
            /* read all other fields from given position */
            verifyBlocks(sic, size, binary, endpos);
        }
        return sic;
    }

    private static long remainingBytes(FileInputStream in) throws IOException {
        return in.getChannel().size() - in.getChannel().position();
    }

    /**
     * Rounds offset up to a multiple of n: alignUp(4096, 4097) returns 8192, and a value already
     * aligned, such as 8192, is returned as is.
     */
    private static long alignUp(long n, long offset) {
        long i = offset % n;
        if (i == 0) {
            return offset;
        }
        return offset + (n - i);
    }

    private static void verifyJarEntries(File apk, SignerOptions sic, IdKeys<String, String> kk)
            throws IOException, MessageCatalog, VerifyFailure, CMSException, SignatureCheckException {
        try (JarFile jin = new JarFile(apk, false)) {
            Map<String, Chunk> onlyChunks = new HashMap();
            Set<String> directories = new HashSet();
            // Archive names and items are walked in parallel by index, so both lists must have at
            // least getCount() elements.
            for (int i = 0; i < sic.getArchive().getCount(); i++) {
                String uri = (String) sic.getArchive().getNames().get(i);
                Chunk cnk = (Chunk) sic.getArchive().getItems().get(i);
                // A name with the separator is a chunk inside another entry. The part before the
                // split separator names the outer entry, and the set holds each outer entry once.
                if (uri.contains(AppConfig.decode((Object) ""))) {
                    directories.add(uri.split(StringDecryptor.decrypt(""))[0]);
                    onlyChunks.put(uri, cnk);
                    continue;
                }
                Log.infoCaller(AppConfig.decode((Object) ""), uri);
                verifyJarEntry(jin, uri, cnk, kk);
            }
            // Without nested chunks, entry tags are never read.
            if (directories.isEmpty()) {
                return;
            }
            /* read all entries for chunk verifying if needed */
            Map<String, String> infoMap = JarEntryUtils.readEntries(jin);
            for (String uri : directories) {
                verifyEntry(jin, uri, onlyChunks, infoMap, kk);
            }
            /* every listed chunk must have been found and verified */
            if (!onlyChunks.isEmpty()) {
                throw new VerifyFailure("listed chunks missing: " + onlyChunks.keySet());
            }
        }
    }

    /**
     * verify the whole stream for integrity and the optional matching signing block info
     */
    public static void verifyStream(InputStream binary, long sz, byte[] xr, long endpos, byte[] middle)
            throws MessageCatalog, CMSException, VerifyFailure {
        // Digests sz bytes and compares the remainder part with middle when middle is given. A
        // null remainder counts as empty, so it matches only an empty middle. The digest is then
        // passed to ByteSink.write together with the expected bytes xr.
        IdKeys<byte[], byte[]> iic = digestStream(binary, sz, endpos);
        byte[] r = iic.getSecond();
        if (r == null) {
            r = new byte[0];
        }
        if (middle != null) {
            if (!Arrays.equals(middle, r)) {
                throw new VerifyFailure(StringDecryptor.decrypt(""));
            }
        }
        ByteSink.write(iic.getFirst(), xr);
    }

    private static IdKeys<byte[], byte[]> digestStream(InputStream binary, long sz, long endpos) throws MessageCatalog {
        DigestCalculator dc = new DigestCalculator();
        dc.feed(binary, sz, endpos);
        byte[] h = dc.getDigest();
        byte[] r = dc.getRest();
        return IdKeys.of(h, r);
    }

    private static void verifyEntry(JarFile jarFile, String uri, Map<String, Chunk> chunks,
                                    Map<String, String> tags, IdKeys<String, String> keys)
            throws IOException, MessageCatalog, VerifyFailure, CMSException {
        // The outer jar entry is itself read as a zip to reach the nested chunks.
        JarEntry e = jarFile.getJarEntry(uri);
        try (InputStream binary = jarFile.getInputStream(e)) {
            try (ZipInputStream zin = new ZipInputStream(binary)) {
                String n = JarEntryUtils.normalize(uri);
                // The outer entry needs a tag in the map read from the jar, and that tag decides
                // in checkSignerCert whether the name is cleared.
                if (!tags.containsKey(n)) {
                    throw new VerifyFailure(AppConfig.decode((Object) ""));
                }
                String kt = tags.get(n);
                /* verify the nested entries that the archive lists as chunks */
                ZipEntry z;
                while ((z = zin.getNextEntry()) != null) {
                    // Nested names are the outer entry name joined to the inner name, matching the
                    // keys stored in chunks.
                    String cn = e.getName() + "" + z.getName();
                    if (chunks.containsKey(cn)) {
                        Log.infoCaller(StringDecryptor.decrypt(""), cn);
                        // Removing the chunk stops a repeated inner name from being checked twice,
                        // and any key left in the map shows the chunk was never found.
                        Chunk cnk = chunks.remove(cn);
                        byte[] vz = cnk.getBytes();
                        // Nested chunks use endpos 0 and no middle bytes, so no gap comparison
                        // happens.
                        verifyStream(zin, cnk.getSize(), vz, 0, null);
                        checkSignerCert(vz, keys.getFirst(), keys.getSecond(), kt);
                        zin.closeEntry();
                    }
                }
            }
        }
    }

    private static void verifyJarEntry(JarFile jarFile, String uri, Chunk cnk, IdKeys<String, String> kk)
            throws IOException, MessageCatalog, VerifyFailure, CMSException {
        JarEntry e = jarFile.getJarEntry(uri);
        // The entry's recorded size must equal the chunk size before any content is read.
        if (e.getSize() != cnk.getSize()) {
            throw new VerifyFailure(String.format(Locale.ROOT, StringDecryptor.decrypt(""), uri));
        }
        byte[] content = cnk.getBytes();
        /* read the contents from zip entry */
        try (InputStream binary = jarFile.getInputStream(e)) {
            /* read full entry without gap */
            verifyStream(binary, e.getSize(), content, 0, null);
            /* verify the signer names of the entry signature */
            verifySignatureFor(content, kk.getFirst(), kk.getSecond());
        }
    }

    private static void verifySigners(String name, byte[] ver, String tp) throws CMSException, VerifyFailure {
        // ver is parsed as CMS signed data, and every signer must pass or the whole check throws.
        CMSSignedData sig = new CMSSignedData(ver);
        Iterator<SignerInformation> it = sig.getSignerInfos().getSigners().iterator();
        while (it.hasNext()) {
            SignerInformation si = it.next();
            // Looks up the name attribute by object identifier in the signed attributes.
            Attribute attr = si.getSignedAttributes().get(new ASN1ObjectIdentifier(""));
            if (attr == null) {
                /* a signer without the name attribute passes for one key type or when no name is expected */
                if (StringDecryptor.decrypt("").equals(tp)) {
                    continue;
                } else if (name == null) {
                    continue;
                } else {
                    throw new VerifyFailure(AppConfig.decode((Object) ""));
                }
            }
            // A signer carrying a name attribute fails when no name is expected.
            if (name == null) {
                throw new VerifyFailure(StringDecryptor.decrypt(""));
            }
            // Only the first attribute value is compared, by its string form.
            String n = attr.getAttrValues().getObjectAt(0).toString();
            if (!name.equals(n)) {
                throw new VerifyFailure(AppConfig.decode((Object) ""));
            }
        }
    }

    /**
     * Walks the string from its last character back, applying XOR 18 and 122 in turn. For length
     * 3, index 2 gets 18, index 1 gets 122 and index 0 gets 18, so the result keeps the input
     * length.
     */
    public static String reverseXorChars(final Object k) {
        final String text = (String) k;
        final int length = text.length();
        final char[] letters = new char[length];
        final int keyA = 122;
        final int keyB = 18;
        int index = length - 1;
        while (index >= 0) {
            letters[index] = (char) (text.charAt(index--) ^ keyB);
            if (index < 0) break;
            letters[index] = (char) (text.charAt(index--) ^ keyA);
        }
        return new String(letters);
    }

    /**
     * Returns its argument unchanged, as decodeString and xorDecode below also do.
     */
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }
}
