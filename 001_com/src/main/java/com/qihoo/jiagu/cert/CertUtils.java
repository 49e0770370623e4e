/*
 * Reads certificates and keystores to produce signature-algorithm names, uppercase hex certificate
 * digests, private key entries and validity checks, and reloads cached signing records into
 * AppState. The keystore-based public methods first call loadKeyStore, which yields null on any
 * failure, and then pass the store to private overloads that look up the certificate under the
 * given alias. The stream-based methods parse the stream with a CertificateFactory and use only
 * the first X509 certificate. Every digest comes from hexDigest, so parseCertInfo, getCertDigest
 * and readCertDigest share one hex format. refreshSignState maps a type string to one of four sign
 * kinds and copies DAO records into AppState, while buildAuthToken assembles a command line and
 * runs it through CommandRunner.
 */
package com.qihoo.jiagu.cert;

import com.alveto.core.cert.StringDecoder;
import com.app.migration.loader.ClientConfigKey;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.dao2.SignHarmonyInfoDao;
import com.qihoo.jiagu.db.dao2.SignInfoDao;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.signing.SigningPathOptions;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.CommandResult;
import com.qihoo.jiagu.util.CommandRunner;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.ToolPaths;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Has only static methods and no fields, so it keeps no state of its own; refreshSignState writes
 * to AppState and the client config.
 */
public class CertUtils {

    /**
     * Returns null when the keystore can't be loaded or no certificate is stored under keyAlias;
     * the helpers log both cases instead of throwing.
     */
    public static String getSigAlgName(String keystorePath, String keystorePassword, String keyAlias) {
        String result = null;
        KeyStore keyStore = loadKeyStore(keystorePath, keystorePassword);
        if (keyStore != null) {
            result = getSigAlgName(keyStore, keyAlias);
        }
        return result;
    }

    /**
     * Checks every certificate in the file and builds a combined fingerprint. When all
     * certificates are present and currently valid, the path is the sha256Hex of each distinct
     * hexDigest value, concatenated, and enabled is true; otherwise enabled is false with a
     * message. For example, two distinct certificates give a 128-character path, while two entries
     * that encode identically collapse in the set to 64 characters.
     */
    public static SigningPathOptions parseCertInfo(String certPath) {
        SigningPathOptions ret = new SigningPathOptions();
        // Declared outside the try so the catch block can still use any digests gathered before a
        // failure.
        Set<String> retSet = new HashSet<>();
        try (InputStream inputStream = new FileInputStream(certPath)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decode(""));
            // 获取证书链
            List<X509Certificate> certificateChain = (List<X509Certificate>) certificateFactory.generateCertificates(inputStream);
            if (!ListUtils.allNull(certificateChain)) {
                // 判断证书是否过期
                if (!certificateChain.stream().allMatch(c -> {
                    if (c == null) {
                        return false;
                    }
                    try {
                        c.checkValidity();
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                })) {
                    ret.setMessage(DbUtil.xorChars(""));
                    ret.setEnabled(false);
                    return ret;
                }
                for (var certificate : certificateChain) {
                    if (certificate != null) {
                        byte[] encodedCert = certificate.getEncoded();
                        var certDigest = hexDigest(encodedCert);
                        // Skips blank digests, which covers hexDigest returning null after an
                        // internal failure.
                        if (!StringUtils2.isBlankString(certDigest, true)) {
                            retSet.add(certDigest);
                        }
                    }
                }
            }
            if (!ListUtils.allNull(retSet.stream().toList())) {
                StringBuilder sb = new StringBuilder();
                // Iteration follows HashSet order, not chain order, so the order of the
                // concatenated per-certificate hashes is not tied to where each certificate sits
                // in the file.
                for (var cert : retSet) {
                    sb.append(DigestUtils.sha256Hex(cert));
                }
                ret.setPath(sb.toString());
                ret.setMessage(StringDecoder.decode(""));
                ret.setEnabled(true);
            } else {
                ret.setMessage(DbUtil.xorChars(""));
                ret.setEnabled(false);
            }

        } catch (Exception e) {
            Log.exception(e, StringDecoder.decode(""));
            // A failure before any digest was collected disables the result. A failure after some
            // were collected still enables it, but the path is then the set's toString form, a
            // bracketed list of raw hex digests, not the concatenated sha256Hex values of the
            // normal path.
            if (retSet.isEmpty()) {
                ret.setEnabled(false);
                ret.setMessage(DbUtil.xorChars(""));
                return ret;
            }
            ret.setPath(retSet.toString());
            ret.setMessage(StringDecoder.decode(""));
            ret.setEnabled(true);
        }
        return ret;
    }

    /**
     * Returns a map with one entry: key true with an empty message when keyAlias names a key entry
     * that keyPassword unlocks, otherwise key false with a reason. Exceptions, such as a null or
     * wrong key password, are caught and summarized into the false entry, so callers read the
     * result with get(true) or get(false) instead of catching.
     */
    public static HashMap<Boolean, String> checkKeyEntry(String keystorePath, String keystorePassword, String keyAlias, String keyPassword) {
        HashMap<Boolean, String> errorMessage = new HashMap<>();
        try {

            KeyStore keyStore = loadKeyStore(keystorePath, keystorePassword);
            if (keyStore != null) {
                // isKeyEntry is checked first, so getKey is never called for an alias that is
                // absent or holds only a trusted certificate.
                final boolean matchSignFile = keyStore.isKeyEntry(keyAlias) && keyStore.getKey(keyAlias, keyPassword.toCharArray()) != null;
                if (matchSignFile) {
                    errorMessage.put(true, "");
                } else {
                    errorMessage.put(false, StringDecoder.decode(""));
                }
            } else {
                errorMessage.put(false, DbUtil.xorChars(""));
            }
        } catch (Exception e) {
            String summary = ExceptionMessages.summarize(e);
            Log.error("" + summary + e.toString());
            errorMessage.put(false, "" + summary);
        }

        return errorMessage;
    }

    /**
     * Null on a failed keystore load or a missing alias; otherwise the uppercase hex digest of the
     * alias's encoded certificate.
     */
    public static String getCertDigest(String keystorePath, String keystorePassword, String keyAlias) {
        String result = null;
        KeyStore keyStore = loadKeyStore(keystorePath, keystorePassword);
        if (keyStore != null) {
            result = getCertDigest(keyStore, keyAlias);
        }
        return result;
    }

    /**
     * Logs and returns null when the alias has no certificate; a getEncoded failure is caught and
     * also gives null.
     */
    private static String getCertDigest(KeyStore keyStore, String keyAlias) {
        String result = null;
        try {
            java.security.cert.Certificate cert = keyStore.getCertificate(keyAlias);
            if (cert != null) {
                result = hexDigest(cert.getEncoded());
            } else {
                Log.error(DbUtil.xorChars(""));
            }
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return result;
    }

    /**
     * Same lookup as the private getCertDigest, but the certificate goes to the Certificate
     * overload, which yields null for non-X509 certificates.
     */
    private static String getSigAlgName(KeyStore keyStore, String keyAlias) {
        String result = null;
        try {
            java.security.cert.Certificate cert = keyStore.getCertificate(keyAlias);
            if (cert != null) {
                result = getSigAlgName(cert);
            } else {
                Log.error(DbUtil.xorChars(""));
            }
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return result;
    }

    /**
     * Returns null instead of throwing on any problem, such as a missing file, a wrong store
     * password or a null password; each public caller in this class checks for null. The store
     * type is the JVM default keystore type, so a file in another format fails to load here.
     */
    private static KeyStore loadKeyStore(String keyStorePath, String keyStorePassword) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream inputStream = new FileInputStream(keyStorePath);
            keyStore.load(inputStream, keyStorePassword.toCharArray());
            inputStream.close();
            return keyStore;
        } catch (Exception e) {
            Log.error("" + e.toString());
            return null;
        }
    }

    /**
     * 根据输入流读取证书Digest值
     */
    public static String getCertDigest(InputStream inputStream) {
        // Returns an empty string, not null, when the stream can't be parsed or holds no X509
        // certificate, unlike the keystore-based overload.
        return readCertDigest(inputStream);
    }

    /**
     * Only X509 certificates give a signature algorithm name here; any other certificate type is
     * logged and yields null.
     */
    private static String getSigAlgName(java.security.cert.Certificate cert) {
        String result = null;
        try {
            if (cert instanceof X509Certificate) {
                X509Certificate x509Cert = (X509Certificate) cert;
                result = x509Cert.getSigAlgName();
            } else {
                Log.error(DbUtil.xorChars(""));
            }
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return result;
    }

    /**
     * Hashes the input and writes each digest byte as two uppercase hex digits; returns null if
     * the digest can't be computed. For example, a byte of -1 is masked to 255, becomes "ff", and
     * then "FF" after upper-casing.
     */
    public static String hexDigest(byte[] input) {
        String retVal = null;
        try {
            MessageDigest sha1Digester = MessageDigest.getInstance("");
            byte[] result = sha1Digester.digest(input);
            StringBuilder buffer = new StringBuilder();
            for (byte b : result) {
                // Masking with 0xFF stops sign extension from turning a negative byte into eight
                // hex digits.
                String tmp = Integer.toHexString(0xFF & b);
                // toHexString drops leading zeros, so 0x0A gives "a". Prepending character 0x30
                // pads it to "0a", which keeps each byte at two characters and the output at twice
                // the digest length.
                if (tmp.length() == 1) {
                    buffer.append((char) 0x30);
                }
                buffer.append(tmp);
            }
            retVal = buffer.toString().toUpperCase();
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return retVal;
    }

    /**
     * Returns null when the store fails to load, keyAlias or keyPasswd is blank, the alias is
     * absent, or the entry can't be read as a private key entry.
     */
    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStorePath, String storePasswd,
                                                              String keyAlias, String keyPasswd) {
        try {
            KeyStore keystore = loadKeyStore(keyStorePath, storePasswd);
            if (keystore == null || StringUtils2.isBlank(keyAlias) || StringUtils2.isBlank(keyPasswd)) {
                return null;
            }
            // The cast expects a private key entry; a secret-key or trusted-certificate entry
            // throws here and is caught below.
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keystore.getEntry(keyAlias,
                    new KeyStore.PasswordProtection(keyPasswd.toCharArray()));
            return entry;
        } catch (Exception e) {
            Log.error("" + e.toString());
            return null;
        }
    }

    /**
     * Parses every certificate in the stream but uses only the first X509 one; a stream with none,
     * or a parse failure, yields an empty string.
     */
    private static String readSigAlgName(InputStream is) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decode(""));
            Collection<? extends Certificate> signers = certificateFactory.generateCertificates(is);
            String signature = "";
            // The break after the first X509 certificate means later chain entries never affect
            // the result.
            for (Certificate cert : signers) {
                if (cert instanceof X509Certificate) {
                    X509Certificate certificate = (X509Certificate) cert;
                    signature = getSigAlgName(certificate);
                    if (StringUtils2.isBlank(signature)) {
                        signature = "";
                    }
                    break;
                }
            }
            return signature;
        } catch (Exception e) {
            Log.error("" + e.toString());
            return "";
        }
    }

    /**
     * Works like readSigAlgName but returns the hexDigest of the first X509 certificate, replacing
     * a blank digest with the empty string.
     */
    private static String readCertDigest(InputStream is) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decode(""));
            Collection<? extends Certificate> signers = certificateFactory.generateCertificates(is);
            String digest = "";
            for (Certificate cert : signers) {
                if (cert instanceof X509Certificate) {
                    X509Certificate certificate = (X509Certificate) cert;
                    digest = hexDigest(certificate.getEncoded());
                    if (StringUtils2.isBlank(digest)) {
                        digest = "";
                    }
                    break;
                }
            }
            return digest;
        } catch (Exception e) {
            Log.error("" + e.toString());
            return "";
        }
    }

    /**
     * 刷新签名状态
     *
     * @param type           签名类型
     * @param isForceRefresh 为true时先重置该类型的状态;为false时同步对应的开关配置
     */
    public static void refreshSignState(String type, boolean isForceRefresh) {
        // 先按哈希值匹配类型字符串,再确认内容
        int signKind = -1;
        // Switching on hashCode first and confirming with equals means a string that only collides
        // on hash still leaves signKind at -1, and the method then does nothing. type must be
        // non-null, or hashCode throws.
        switch (type.hashCode()) {
            case 96322:
                if (type.equals(StringDecoder.decode(""))) {
                    signKind = 1;
                }
                break;
            case 96796:
                if (type.equals(DbUtil.xorChars(""))) {
                    signKind = 0;
                }
                break;
            case 7136537:
                if (type.equals(StringDecoder.decode(""))) {
                    signKind = 3;
                }
                break;
            case 696768774:
                if (type.equals(DbUtil.xorChars(""))) {
                    signKind = 2;
                }
                break;
            default:
                break;
        }
        // Each kind follows one pattern. A forced refresh clears that product type's cached
        // entries before reloading; a normal refresh adds the loaded records without clearing,
        // then sets an on/off value to the feature flag ANDed with "records found". For example, a
        // flag of true with an empty query result still switches the feature off.
        switch (signKind) {
            case 0:
                if (isForceRefresh) {
                    AppState.clearSignInfos(ProductType.SIGN_PRIMARY);
                }
                // 刷新数据
                List<SignInfo> signInfos = SignInfoDao.getInstance().findCurrent();
                boolean empty = ListUtils.isEmptyCollection(signInfos);
                if (!empty) {
                    for (SignInfo signInfo : signInfos) {
                        AppState.putSignInfo(signInfo, ProductType.SIGN_PRIMARY);
                    }
                }
                // Kind 0 stores its result in AppState as a channel count of 1 or 0, not as a
                // client config flag; a forced refresh leaves the count unchanged.
                if (!isForceRefresh) {
                    if (GlobalConfig.FEATURE_FLAGS.get(DbUtil.xorChars("")).booleanValue() && !empty) {
                        AppState.setChannelCount(1);
                    } else {
                        AppState.setChannelCount(0);
                    }
                }
                break;
            case 1:
                if (isForceRefresh) {
                    AppState.clearSignInfos(ProductType.SIGN_SECONDARY);
                }
                // Kind 1 reads through findCurrent2 and stores its records under SIGN_SECONDARY,
                // kept apart from kind 0's SIGN_PRIMARY entries.
                List<SignInfo> signInfos1 = SignInfoDao.getInstance().findCurrent2();
                boolean empty1 = ListUtils.isEmptyCollection(signInfos1);
                if (!empty1) {
                    for (SignInfo signInfo : signInfos1) {
                        AppState.putSignInfo(signInfo, ProductType.SIGN_SECONDARY);
                    }
                }
                if (!isForceRefresh) {
                    boolean enabled = GlobalConfig.FEATURE_FLAGS.get(StringDecoder.decode("")).booleanValue() && !empty1;
                    ClientConfigUtils.setFlag(ClientConfigKey.SECONDARY_SIGN.getKey(),
                            enabled);
                }
                break;
            case 3:
                if (isForceRefresh) {
                    AppState.clearSignInfos(ProductType.HARMONY_SECONDARY);
                }
                // Kind 3 reads through findAllAdvanced and stores under HARMONY_SECONDARY, while
                // kind 2 below uses findAllDefault and HARMONY_PRIMARY.
                List<SignHarmonyInfo> harmonyAppCertInfos = SignHarmonyInfoDao.getInstance().findAllAdvanced();
                boolean is3rdHmEmpty = ListUtils.isEmptyCollection(harmonyAppCertInfos);
                if (!is3rdHmEmpty) {
                    for (SignHarmonyInfo info : harmonyAppCertInfos) {
                        AppState.putSignInfo(info, ProductType.HARMONY_SECONDARY);
                    }
                }
                if (!isForceRefresh) {
                    boolean enable = GlobalConfig.FEATURE_FLAGS.get(StringDecoder.decode(""))
                            .booleanValue() && !is3rdHmEmpty;
                    ClientConfigUtils.setFlag(ClientConfigKey.HARMONY_SIGN.getKey(), enable);
                }
                break;
            case 2:
                if (isForceRefresh) {
                    AppState.clearSignInfos(ProductType.HARMONY_PRIMARY);
                }
                List<SignHarmonyInfo> harmonyAppCertInfos1 = SignHarmonyInfoDao.getInstance().findAllDefault();
                boolean isHmEmpty = ListUtils.isEmptyCollection(harmonyAppCertInfos1);
                if (!isHmEmpty) {
                    for (SignHarmonyInfo info : harmonyAppCertInfos1) {
                        AppState.putSignInfo(info, ProductType.HARMONY_PRIMARY);
                    }
                }
                // As in the other kinds, the config flag is written only on a non-forced refresh.
                if (!isForceRefresh) {
                    boolean flag = GlobalConfig.FEATURE_FLAGS.get(DbUtil.xorChars(""))
                            .booleanValue() && !isHmEmpty;
                    ClientConfigUtils.setFlag(ClientConfigKey.HARMONY_DEFAULT_SIGN.getKey(), flag);

                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds an argument list that starts with the path from ToolPaths.getKeytoolPath, mixes fixed
     * option tokens with the credential and key parameters, and ends with one argument joining
     * keystorePath, paltformNum, os, bundleId, osVersion and otherParams. Returns the empty string
     * on exit code 0, the captured output on a non-zero exit, and a fixed message when
     * CommandRunner returns no result.
     */
    public static String buildAuthToken(String acclientId, String accentSecret, String keyAlais,
                                        String keyPass, String keystorePath, String paltformNum, String os, String bundleId, String osVersion,
                                        String otherParams, String keyType, boolean isSign) {
        String cmdPath = ToolPaths.getKeytoolPath();
        // The double-brace initializer creates an anonymous ArrayList subclass. Its instance block
        // can capture the method parameters because none of them is reassigned.
        ArrayList<String> cmdList = new ArrayList<>() {{
            add(cmdPath);
            add(Bootstrap.decode(""));
            add(UserRegistrationInfo.xorDecode(""));
            add(acclientId);
            add(Bootstrap.decode(""));
            add(accentSecret);
            add(UserRegistrationInfo.xorDecode(""));
            add(keyAlais);
            add(Bootstrap.decode(""));
            add(keyPass);
            add(UserRegistrationInfo.xorDecode(""));
            add("RSA");
            add(Bootstrap.decode(""));
            add(UserRegistrationInfo.xorDecode(""));
            add(Bootstrap.decode(""));
            add(keyType);
            add(UserRegistrationInfo.xorDecode(""));
            // These six values are concatenated into one string, so they reach the process as a
            // single argument even if they contain spaces.
            add("" + keystorePath + "" + paltformNum + "" + os + "" + bundleId + "" + osVersion + "" + otherParams);
        }};
        // When isSign is true, two extra tokens go after the concatenated argument; otherwise the
        // command ends there.
        if (isSign) {
            cmdList.add(DbUtil.xorChars(""));
            cmdList.add(StringDecoder.decode(""));
        }
        String[] cmd = cmdList.toArray(new String[0]);
        CommandResult res = CommandRunner.run(cmd);
        // Success is judged only by exit code 0, and the output is then discarded; on a non-zero
        // exit, the raw process output is returned as the result.
        if (res != null && res.getExitCode() == 0) {
            return "";
        } else if (res != null) {
            return res.getOutput();
        }
        return DbUtil.xorChars("");
    }
}
