package com.alveto.core.cert;

import com.app.core.io.error.VerifyFailure;

import java.security.Security;
import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Checks detached CMS signatures over a digest.
 */
public class ByteSink {

    public static boolean verify(byte[] content, byte[] signedData) throws CMSException {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), signedData);
        return cms.verifySignatures(signerId -> {
            Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signerId);
            if (matches == null || matches.size() != 1) {
                throw new OperatorCreationException("no single certificate for signer " + signerId);
            }
            try {
                return new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(matches.iterator().next());
            } catch (java.security.cert.CertificateException e) {
                throw new OperatorCreationException(e.getMessage(), e);
            }
        });
    }

    public static void write(byte[] content, byte[] signedData) throws CMSException, VerifyFailure {
        if (!verify(content, signedData)) {
            throw new VerifyFailure("signature does not match the content");
        }
    }
}
