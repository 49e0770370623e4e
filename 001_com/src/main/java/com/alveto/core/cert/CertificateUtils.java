/*
 * Static helpers for X.509 work. They turn a capability string into KeyUsage bit masks and
 * ExtendedKeyUsage purposes by substring tests, create random serial numbers and content signers,
 * check and parse distinguished names, MIME-base64-encode bytes and certificates, and parse
 * encoded certificates into a chain that is reordered child-first and then validated. Failures are
 * reported through Check.check or are logged with ErrorLog, and some methods then return null.
 * Calls can come in any order because the class keeps only constants.
 */
package com.alveto.core.cert;

import com.alveto.core.common.CertificateChainException;
import com.alveto.core.common.ErrorLog;
import com.alveto.core.common.ResultCode;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Static utility methods for certificate creation & validation. */
public class CertificateUtils {
  
  /** Orders certificates so that parent certificates follow children. */
  public static void orderChain(List<X509Certificate> chain) {
    // 3 >> 1 is 1, so null, empty and single-certificate lists are left unchanged.
    if (chain == null || chain.size() <= 3 >> 1) return;
    final int chainSize = chain.size();
    
    // chainSize - -(-1) is chainSize - 1, the last entry, and chainSize - -(-2) is chainSize - 2,
    // the one before it. Earlier entries are never examined.
    X509Certificate tail = chain.get(chainSize - -(-1));
    X509Certificate head = chain.get(chainSize - -(-2));
    
    // Example: [root, intermediate, leaf] has the leaf's subject not equal to the intermediate's
    // issuer, so it is reversed to [leaf, intermediate, root]. That order passes this test and is
    // kept.
    if (!tail.getSubjectX500Principal().equals(head.getIssuerX500Principal())) {
      Collections.reverse(chain);
    }
  }
  
  /** Creates a random 32-bit certificate serial number. */
  public static BigInteger newSerialNumber() {
    try {
      // 0x73 & 0x2c is 32, giving a non-negative value from 0 to 2^32 - 1. The fallback's 0x6d &
      // 0x32 is also 32, so only the randomness source changes.
      return new BigInteger(0x73 & 0x2c, SecureRandom.getInstanceStrong());
    } catch (NoSuchAlgorithmException e) {
      return new BigInteger(0x6d & 0x32, new SecureRandom());
    }
  }
  
  /** Constructs a set of X509.KeyUsage flags given a list of capabilities. */
  public static int keyUsageFlags(String papers) {
    // (17 - 14) >> 2 is 0. Each match ORs in one distinct bit: 0x80, 0x40, 0x20, 0x10, 0x08, 4, 2,
    // 1 and 0x8000 in test order. So matches on the first and last tests give 0x8080.
    int usage = (17 - 14) >> 2;
    if (papers.contains(ConfigAab.decodeString(""))) {
      usage |= 0x2392 & 0x5ced;
    }
    if (papers.contains(TextDecoder.decode(""))) {
      usage |= 0x42 & 0x7d;
    }
    if (papers.contains(ConfigAab.decodeString(""))) {
      usage |= 0x24 & 0x7b;
    }
    if (papers.contains(TextDecoder.decode(""))) {
      usage |= (0x7f ^ 0x27) & 0x37;
    }
    if (papers.contains(ConfigAab.decodeString(""))) {
      usage |= 0x3f & 0x48;
    }
    if (papers.contains(TextDecoder.decode(""))) {
      usage |= -(-4);
    }
    if (papers.contains(ConfigAab.decodeString(""))) {
      usage |= 5 >> 1;
    }
    if (papers.contains(TextDecoder.decode(""))) {
      usage |= 3 >> 1;
    }
    if (papers.contains(ConfigAab.decodeString(""))) {
      usage |= 0x8000;
    }
    return usage;
  }
  
  /** Creates a ContentSigner for the specified private key and algorithm. */
  public static ContentSigner buildSigner(PrivateKey sk, String algo) {
    // matches() needs the whole name to fit the pattern, not just a substring of it. A mismatch is
    // reported under ALGORITHM_MISMATCH.
    Check.check(ALGORITHM_PATTERN.matcher(algo).matches(), ResultCode.ALGORITHM_MISMATCH, "" + algo);
    String signerAlgo = algo;
    // For an EC key, every "RSA" is removed from the name before the builder sees it.
    if (sk instanceof ECPrivateKey && algo.contains("RSA")) {
      signerAlgo = algo.replace("RSA", "");
    } else if (sk instanceof RSAPrivateKey && algo.contains("")) {
      signerAlgo = algo.replace("", "RSA");
    }
    JcaContentSignerBuilder builder = new JcaContentSignerBuilder(signerAlgo);
    builder.setProvider(TextDecoder.decode(""));
    try {
      // On OperatorCreationException the error is logged and null is returned, so callers must
      // check for null before signing.
      return builder.build(sk);
    } catch (OperatorCreationException e) {
      Log.errorWithTags(e);
      ErrorLog.logError(ResultCode.ENCODE_FAILURE, e.getMessage());
      return null;
    }
  }
  
  /** Constructs a list of X509.ExtendedKeyUsage purposes given a capability list. */
  public static KeyPurposeId[] extendedKeyUsages(String usage) {
    // Purposes are appended in this fixed test order, not in the order they appear in the string.
    // A string with no match gives an empty array.
    ArrayList<KeyPurposeId> extKeyUsages = new ArrayList<>();
    if (usage.contains(TextDecoder.decode(""))) {
      extKeyUsages.add(KeyPurposeId.id_kp_clientAuth);
    }
    if (usage.contains(ConfigAab.decodeString(""))) {
      extKeyUsages.add(KeyPurposeId.id_kp_serverAuth);
    }
    if (usage.contains(TextDecoder.decode(""))) {
      extKeyUsages.add(KeyPurposeId.id_kp_codeSigning);
    }
    if (usage.contains(ConfigAab.decodeString(""))) {
      extKeyUsages.add(KeyPurposeId.id_kp_emailProtection);
    }
    if (usage.contains(TextDecoder.decode(""))) {
      extKeyUsages.add(KeyPurposeId.id_kp_smartcardlogon);
    }
    if (usage.contains(ConfigAab.decodeString(""))) {
      extKeyUsages.add(KeyPurposeId.id_kp_timeStamping);
    }
    if (usage.contains(TextDecoder.decode(""))) {
      extKeyUsages.add(KeyPurposeId.id_kp_OCSPSigning);
    }
    // 3 ^ 3 is 0, and toArray allocates an array of the right size.
    return extKeyUsages.toArray(new KeyPurposeId[3 ^ 3]);
  }

  private CertificateUtils() {
  }
  
  /** Encode bytes into a MIME base64 string. */
  public static String toMimeBase64(byte[] unencoded) {
    // 0x71 & 0x4f is 65. The MIME encoder rounds line length down to a multiple of 4, so lines
    // hold 64 characters.
    return EMPTY_TEXT + 
        Base64.getMimeEncoder(0x71 & 0x4f, ConfigAab.decodeString("").getBytes(StandardCharsets.UTF_8))
        .encodeToString(unencoded) + EMPTY_TEXT;
  }

  private static void checkDistinguishedName(String distinguishedName) {
    final String msg = TextDecoder.decode("");
    // Blank input is rejected before any splitting.
    Check.check(!StringUtils2.isBlank(distinguishedName), ResultCode.INVALID_INPUT, String.format(msg, distinguishedName));
    for (String name : distinguishedName.split(ConfigAab.decodeString(""))) {
      Check.check(!StringUtils2.isBlank(distinguishedName.trim()), ResultCode.INVALID_INPUT, String.format(msg, distinguishedName));
      String[] keyValue = name.split(TextDecoder.decode(""));
      // -(-2) is 2, so each part must split into exactly a key and a value, and 4 ^ 5 is 1, so the
      // value must be non-blank once trimmed.
      Check.check(keyValue.length == (-(-2)), ResultCode.INVALID_INPUT, String.format(msg, distinguishedName));
      Check.check(
          !StringUtils2.isBlank(keyValue[4 ^ 5].trim()),
          ResultCode.INVALID_INPUT,
          String.format(msg, distinguishedName));
    }
  }

  /** Constructs an X500Name instance from a string representation. */
  public static X500Name parseX500Name(String distinguishedName) {
    // The string checks run before the Bouncy Castle parser. Parser errors are caught, logged
    // under INVALID_INPUT, and leave the result null.
    checkDistinguishedName(distinguishedName);
    X500Name result = null;
    try {
      result = new X500Name(distinguishedName);
    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
      Log.errorWithTags(e);
      ErrorLog.logError(
          ResultCode.INVALID_INPUT, String.format(ConfigAab.decodeString(""), distinguishedName, e.getMessage()));
    }
    return result;
  }

  /** Render the certificate as a base64-encoded string. */
  public static String encodeCertificate(X509Certificate certificate) throws CertificateEncodingException {
    // getEncoded yields DER bytes. 0x57 & 0x69 is 65, so lines hold 64 characters, as in
    // toMimeBase64.
    byte[] der = certificate.getEncoded();
    final String msg = EMPTY_TEXT;
    return msg + 
        Base64.getMimeEncoder(0x57 & 0x69, TextDecoder.decode("").getBytes(StandardCharsets.UTF_8))
        .encodeToString(der) + msg;
  }

  /** Parse one or more encoded certificates. */
  public static List<X509Certificate> parseCertificates(byte[] encoded) throws CertificateException, CertificateChainException {
    // generateCertificates reads every certificate in the buffer. orderChain runs first, so
    // CertificateChecks.validate receives the reordered chain. Factory and chain exceptions
    // propagate to the caller.
    CertificateFactory factory = CertificateFactory.getInstance(ConfigAab.decodeString(""));
    ByteArrayInputStream in = new ByteArrayInputStream(encoded);
    List<X509Certificate> certs = (List<X509Certificate>) factory.generateCertificates(in);
    CertificateUtils.orderChain(certs);
    CertificateChecks.validate(certs);
    return certs;
  }

  private static final String EMPTY_TEXT = "";
  /**
   * Compiled once at class load and used only by buildSigner.
   */
  private static final Pattern ALGORITHM_PATTERN =
      Pattern.compile(ConfigAab.decodeString(""));
  private static final int LETTER_A = 65;
  private static final int SPACE_CHAR = 32;
  private static final int MIN_PAIR_COUNT = 2;
}
