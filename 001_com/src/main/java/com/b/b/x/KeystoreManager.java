/*
 * Reads signing material from the values in a ParamMap: a certificate chain loaded from a file,
 * and a key pair taken from, or generated into, a keystore wrapper. Certificate loading checks in
 * order that the path is set, the file exists, and it parses to a non-empty list, and
 * getCertificates also needs the chain to have two or three entries. The keystore wrapper is built
 * on the first key-pair request and then cached, so issuerMode must be set before that first
 * request to choose the issuer keystore. clearPasswords zeroes the char arrays the map returns for
 * the password keys.
 */
package com.b.b.x;

import com.b.b.i.ParamMap;
import com.alveto.core.cert.CertificateUtils;
import com.alveto.core.cert.Check;
import com.alveto.core.cert.KeyPairFactory;
import com.alveto.core.cert.KeyStoreWrapper;
import com.alveto.core.cert.StringDecoder;
import com.alveto.core.common.CertificateChainException;
import com.alveto.core.common.ErrorLog;
import com.alveto.core.common.ResultCode;
import com.qihoo.jiagu.db.entity.LogH5;
import com.alveto.apk.common.text.TextCodec;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 密钥库管理，获取签名用证书和密钥对
 */
@Setter
public class KeystoreManager {

    /**
     * 证书链数量的下限与上限
     */
    private static final int SIZE_TWO = 2;
    private static final int SIZE_THREE = 3;

    /**
     * 参数键值对
     */
    @Getter
    private final ParamMap params;

    /**
     * key store wrapper
     */
    private KeyStoreWrapper keyStore;

    /**
     * 使用issuer key store
     */
    private boolean issuerMode = false;


    /**
     * The map is held by reference and read on every call, so values put into it later are seen by
     * later calls.
     */
    public KeystoreManager(ParamMap params) {
        this.params = params;
    }


    /**
     * 是否为远程签名模式
     *
     * @return `true`，远程签名
     */
    public boolean isRemoteSign() {
        // An absent mode defaults to localSign, and the match ignores case, so REMOTESIGN also
        // counts as remote signing.
        return "remoteSign".equalsIgnoreCase(params.getString("mode", "localSign"));
    }


    /**
     * 获取签名用证书
     *
     * @return 证书列表
     */
    public List<X509Certificate> getCertificates() {
        List<X509Certificate> certs;
        // profileCertFile is preferred, and appCertFile is read only when that value is blank.
        String certFile = params.getString("profileCertFile");
        if (StringUtils2.isBlank(certFile)) {
            certFile = params.getString("appCertFile");
        }
        // The mapping key passed is profileCertFile even when the path came from appCertFile, so
        // messages name that key in both cases.
        certs = loadCertificates(certFile, "profileCertFile");
        // 判断证书链数量是否在范围内
        Check.isTrue(certs.size() >= SIZE_TWO && certs.size() <= SIZE_THREE, ResultCode.CERT_COUNT_INVALID,
                String.format(LogH5.decode(""), certFile));
        // Only a chain of 2 or 3 entries passes the check above; a single certificate (size 1) or
        // a four-entry chain fails it.
        return certs;
    }


    /**
     * 清除内存中的密码
     */
    public void clearPasswords() {
        clearChars(params.getChars("keystorePwd"));
        clearChars(params.getChars(""));
        clearChars(params.getChars("issuerKeyPwd"));
        clearChars(params.getChars("issuerKeystorePwd"));
    }


    /**
     * 将字符数组清零
     */
    private void clearChars(char[] chars) {
        // A null array is skipped, so keys that give no value are harmless here.
        if (chars == null) {
            return;
        }
        // The array is overwritten in place, so every holder of this same array sees zeros
        // afterwards.
        Arrays.fill(chars, (char) 0);
    }


    /**
     * 加载证书
     *
     * @return 证书列表
     */
    public List<X509Certificate> loadCertificates(String certFile, String mappingKey) {
        // 判断证书文件是否配置
        Check.isTrue(!StringUtils2.isBlank(certFile), ResultCode.PARAM_INVALID,
                String.format(TextCodec.decode(""), mappingKey));

        // 判断证书文件是否存在
        File certFileObject;
        // The File object is created inside the check and reused below for reading.
        Check.isTrue((certFileObject = new File(certFile)).exists(), ResultCode.FILE_NOT_FOUND,
                String.format(LogH5.decode(""), mappingKey, certFile));

        // 读取并解析证书
        List<X509Certificate> certificates = null;
        // Read and parse failures are logged and swallowed, which leaves certificates null so that
        // the availability check below reports them under CERT_UNAVAILABLE.
        try {
            byte[] bytes = StringDecoder.readBytes(certFileObject);
            certificates = CertificateUtils.parseCertificates(bytes);
        } catch (IOException | CertificateException | CertificateChainException e) {
            Log.errorWithTags(e, new String[0]);
            ErrorLog.logError(ResultCode.GENERAL_ERROR, e.getMessage() + "");
        }

        // 判断证书是否可用
        Check.isTrue(certificates != null && !certificates.isEmpty(), ResultCode.CERT_UNAVAILABLE,
                String.format(TextCodec.decode(""), certFile));

        return certificates;
    }


    /**
     * 解码混淆字符串：自末尾起交替与 30、54 异或
     */
    public static String decode(Object encoded) {
        // The cast fails with ClassCastException for any argument that is not a String.
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        // Walks from the last index down, XORing alternately with 30 and then 54; for a
        // three-character input, indices 2 and 0 use 30 and index 1 uses 54.
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (text.charAt(i) ^ 30);
            i--;
            // For odd lengths, index 0 takes the 30 step and the loop stops here without a 54
            // step.
            if (i < 0) {
                break;
            }
            chars[i] = (char) (text.charAt(i) ^ 54);
            i--;
        }
        return new String(chars);
    }


    /**
     * Builds the wrapper once; later calls return at once because keyStore is cached.
     */
    private void initKeyStore() {
        if (this.keyStore != null) {
            return;
        }
        // The flag picks both the file key and the password key; an absent file key gives an empty
        // path.
        if (this.issuerMode) {
            String file = params.getString("issuerKeystoreFile", "");
            // 签发签名文件用密钥库
            this.keyStore = new KeyStoreWrapper(file, params.getChars("issuerKeystorePwd"));
        } else {
            String file = params.getString("keystoreFile", "");
            // 普通签名文件用密钥库
            this.keyStore = new KeyStoreWrapper(file, params.getChars("keystorePwd"));
        }
        // The flag is reset after the build, and because the store is cached, setting issuerMode
        // after the first build has no effect on it.
        this.setIssuerMode(false);
    }


    /**
     * Reads the alias from keyAlias; with create true, a missing alias is generated and stored
     * instead of failing.
     */
    public KeyPair generateKeyPair(boolean create) {
        // 获取密钥库里的密钥对
        return getKeyPair(params.getString("keyAlias"), params.getChars(""), create);
    }


    /**
     * 获取密钥对
     *
     * @param keyAlias 密钥别名
     * @param keyPwd   密钥密码
     * @param create   `true`，生成密钥对
     * @return 密钥对
     */
    private KeyPair getKeyPair(String keyAlias, char[] keyPwd, boolean create) {
        // 初始化密钥库
        if (this.keyStore == null) {
            initKeyStore();
        }
        // 密钥别名为空
        Check.isTrue(!StringUtils2.isBlank(keyAlias), ResultCode.GENERAL_ERROR, LogH5.decode(""));
        // 密钥对
        KeyPair keyPair = null;
        // An existing alias is always loaded, even when create is true, so generation never
        // replaces an entry that is already stored.
        if (keyStore.containsAlias(keyAlias)) {
            keyPair = keyStore.getKeyPair(keyAlias, keyPwd);
        } else {
            if (create) {
                // 生成密钥对
                params.checkRequired(new String[]{"", "keySize"});
                keyPair = KeyPairFactory.generate(params.getString(""), params.getInt("keySize"));
                keyStore.setKeyPair(keyAlias, keyPwd, keyPair, null);
            }
        }
        // 获取密钥对失败
        Check.isTrue(keyPair != null, ResultCode.PARAM_INVALID,
                String.format(TextCodec.decode(""), "keyAlias", keyAlias, keyStore.getStoreFile()));
        // Non-null here once the check passes; a missing alias with create false ends at that
        // check.
        return keyPair;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String reveal(String s) {
        return s;
    }
}
