package com.alveto.cms;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alveto.core.cert.KeyPairFactory;
import com.alveto.core.cert.KeyStoreWrapper;
import com.app.core.io.error.VerifyFailure;
import com.b.b.binary.DigestCalculator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Random;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stream check that code-sign verification runs on each signed entry: fs-verity digest under a CMS signature. */
class JarVerifierTest {

    @TempDir
    Path dir;

    @Test
    void acceptsSignedStreamAndRefusesChangedOne() throws Exception {
        File ks = dir.resolve("sign.p12").toFile();
        new KeyStoreWrapper(ks.getPath(), "storepass".toCharArray())
                .setKeyPair("app", "keypass".toCharArray(), KeyPairFactory.generate("EC", 256), null);
        KeyStore store = KeyStore.getInstance(ks, "storepass".toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate("app");
        PrivateKey key = (PrivateKey) store.getKey("app", "keypass".toCharArray());

        byte[] file = new byte[4096 * 5 + 17];
        new Random(7).nextBytes(file);
        DigestCalculator dc = new DigestCalculator();
        dc.feed(new ByteArrayInputStream(file), file.length, 0);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(key), cert));
        gen.addCertificates(new JcaCertStore(List.of(cert)));
        byte[] sig = gen.generate(new CMSProcessableByteArray(dc.getDigest()), false).getEncoded();
        byte[] tree = dc.getRest();

        assertDoesNotThrow(() -> JarVerifier.verifyStream(new ByteArrayInputStream(file), file.length, sig, 0, tree));
        file[100] ^= 0x40;
        assertThrows(VerifyFailure.class,
                () -> JarVerifier.verifyStream(new ByteArrayInputStream(file), file.length, sig, 0, tree));
        assertThrows(CMSException.class,
                () -> JarVerifier.verifyStream(new ByteArrayInputStream(file), file.length, sig, 0, null));
    }
}
