package com.alveto.core.cert;

import com.alveto.core.common.ErrorLog;
import com.alveto.core.common.ResultCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import lombok.Getter;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A key store file with its password: reads and stores key pairs.
 */
public class KeyStoreWrapper {
    private static final long VALIDITY_MS = 365L * 24 * 3600 * 1000 * 25;

    @Getter
    private final String storeFile;
    private final char[] storePwd;
    private KeyStore keyStore;

    public KeyStoreWrapper(String storeFile, char[] storePwd) {
        this.storeFile = storeFile;
        this.storePwd = storePwd;
        try {
            File file = new File(storeFile);
            if (file.exists()) {
                keyStore = KeyStore.getInstance(file, storePwd);
            } else {
                keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(null, storePwd);
            }
        } catch (IOException | GeneralSecurityException e) {
            ErrorLog.logError(ResultCode.GENERAL_ERROR, storeFile + ": " + e.getMessage());
        }
    }

    public static String decode(Object s) {
        return (String) s;
    }

    public boolean containsAlias(String alias) {
        try {
            return keyStore.containsAlias(alias);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public KeyPair getKeyPair(String alias, char[] keyPwd) {
        try {
            Key key = keyStore.getKey(alias, keyPwd);
            Certificate cert = keyStore.getCertificate(alias);
            if (key instanceof PrivateKey && cert != null) {
                return new KeyPair(cert.getPublicKey(), (PrivateKey) key);
            }
        } catch (GeneralSecurityException e) {
            ErrorLog.logError(ResultCode.PARAM_INVALID, alias + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * Stores the key pair under the alias and saves the file; without certificates a self-signed
     * one is made for the key.
     */
    public void setKeyPair(String alias, char[] keyPwd, KeyPair keyPair, X509Certificate[] certs) {
        try {
            Certificate[] chain = certs != null ? certs : new Certificate[]{selfSigned(alias, keyPair)};
            keyStore.setKeyEntry(alias, keyPair.getPrivate(), keyPwd, chain);
            try (FileOutputStream out = new FileOutputStream(storeFile)) {
                keyStore.store(out, storePwd);
            }
        } catch (IOException | GeneralSecurityException | OperatorCreationException e) {
            ErrorLog.logError(ResultCode.GENERAL_ERROR, storeFile + ": " + e.getMessage());
        }
    }

    private static X509Certificate selfSigned(String alias, KeyPair keyPair)
            throws GeneralSecurityException, OperatorCreationException {
        X500Name name = new X500Name("CN=" + alias);
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + VALIDITY_MS), name, keyPair.getPublic());
        String algorithm = "EC".equals(keyPair.getPrivate().getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder(algorithm).build(keyPair.getPrivate())));
    }
}
