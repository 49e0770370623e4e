package com.melrovo.core.cert;

import com.alveto.core.cert.Check;
import com.alveto.core.common.ResultCode;
import com.b.b.x.KeystoreManager;

import java.security.KeyPair;

/**
 * Makes the signer of a signing run from its key store settings.
 */
public class CertPathBuilder {
    public CertPathBundle build(KeystoreManager keystore) {
        Check.check(!keystore.isRemoteSign(), ResultCode.PARAM_INVALID, "remote signing is not available");
        KeyPair keyPair = keystore.generateKeyPair(false);
        return new CertPathBundle(keyPair.getPrivate(), keystore.getCertificates());
    }
}
