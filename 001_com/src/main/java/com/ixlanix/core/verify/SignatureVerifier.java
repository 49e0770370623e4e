/*
 * Verifies every signer of CMS signed data against the certificates carried in that data. A static
 * initializer registers a BouncyCastleProvider when a provider lookup by name finds none. Each
 * signer then needs exactly one matching certificate to build its verifier.
 */
package com.ixlanix.core.verify;

import com.common.text.names.ProviderNames;
import com.qihoo.jiagu.db.entity.LogApk;

import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

/** JCA-compliant PKCS7 signature handling. */
public class SignatureVerifier {

  private SignatureVerifier() {}

  static {
    // Register Bouncy Castle if it is not installed yet.
    if (Security.getProvider(LogApk.xorDecode("")) == null) {
      // Runs once at class initialization, before the first verifySignatures call.
      Security.addProvider(new BouncyCastleProvider());
    }
  }

  // Match signer data against ASN certificates.
  public static boolean verifySignatures(CMSSignedData signedData) throws CMSException {
    // The store is fetched once and shared by the callback, which runs for each signer.
    final Store certificates = signedData.getCertificates();
    return signedData.verifySignatures(
        signerId -> {
          try {
            Collection matches = certificates.getMatches(signerId);
            // -(-1) is 1. A null result, no match or several matches all fall through to the
            // exception below.
            if (matches != null && (matches.size() == -(-1))) {
              X509CertificateHolder holder = (X509CertificateHolder) matches.iterator().next();
              return new JcaSimpleSignerInfoVerifierBuilder()
                  .setProvider(ProviderNames.decode(""))
                  .build(holder);
            }
            // CMSSignedData reports a provider failure as a CMSException from verifySignatures,
            // not as a false result.
            throw new OperatorCreationException(
                "No matched cert or more than one matched certs: " + matches);
          } catch (CertificateException e) {
            // Keeps the original exception as the cause.
            throw new OperatorCreationException(
                "Failed to verify BC signatures: " + e.getMessage(), e);
          }
        });
  }
}
