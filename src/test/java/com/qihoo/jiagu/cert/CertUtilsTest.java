package com.qihoo.jiagu.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alveto.core.cert.KeyPairFactory;
import com.alveto.core.cert.KeyStoreWrapper;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Certificate info and key entry check on a key store made as the keystore creator makes it. */
class CertUtilsTest {

    @TempDir
    Path dir;

    @Test
    void readsCertificateInfoAndChecksKeyEntry() {
        String ks = dir.resolve("release.p12").toString();
        new KeyStoreWrapper(ks, "storepass".toCharArray())
                .setKeyPair("release", "keypass".toCharArray(), KeyPairFactory.generate("RSA", 2048), null);

        assertEquals("SHA256withRSA", CertUtils.getSigAlgName(ks, "storepass", "release"));
        assertTrue(CertUtils.checkKeyEntry(ks, "storepass", "release", "keypass").containsKey(true));
        assertTrue(CertUtils.checkKeyEntry(ks, "storepass", "other", "keypass").containsKey(false));
    }
}
