/*
 * Gathers facts about an APK for the packing tool and works with keystores by running keytool and
 * parsing its text output. getApkInfo fills an ApkInfo from the binary manifest, the file size,
 * the file MD5 and the current user, then hands it to getApkInfoByRSA. That method extracts the
 * .RSA entry to a temp folder and feeds keytool -printcert output to parserApkInfo for the signer
 * CN and MD5. When no MD5 line was found, it hashes the certificate itself instead. Keystore
 * lookups follow the same pattern: getKeyStoreByKeytool produces the listing, parserKeytoolString
 * extracts fingerprints, and certMD5 supplies the same hex format when keytool omits it.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.axml.AXmlConverter;
import com.qihoo.jiagu.db.ApkInfo;
import com.qihoo.jiagu.sign.SignHelper;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.apache.http.util.TextUtils;

public class ApkUtil {

    // 数字证书关键字
    private static final String Owner      = "Owner:";
    /**
     * Localized form of the owner label; parserApkInfo accepts either form, so signer lines are
     * found in whichever language keytool prints.
     */
    private static final String CN_Owner   = "所有者:";
    private static final String Issuer     = "Issuer:";
    private static final String CN_Issuer  = "发布者:";

    // 签名名称键字
    private static final String CN         = "CN=";

    // MD5所在行关键字
    private static final String MD5        = "MD5:";

    /**
     * Localized alias label, read only by getAliasByKeytooLine.
     */
    private static final String ALIAS      = "别名:";

    // 调试签名名称
    public static final String DEBUG_KEY = "Android Debug";

    /**
     * 获取APK大小
     * 
     * @param filePath
     * @return
     */
    public static long getApkSize(String filePath) {
        // Returns the byte count from FileUtil.getFileSize, or -1 when that call throws; the stack
        // trace is printed and not rethrown.
        long size = -1;
        File apk = new File(filePath);

        try {
            size = FileUtil.getFileSize(apk);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return size;
    }

    /**
     * 获取APK 详细信息
     *
     * @param filePath
     * @return
     */
    public static ApkInfo getApkInfo(String filePath) {
        ApkInfo info = new ApkInfo();
        try {
            // Only the binary AndroidManifest.xml is extracted; AXmlConverter decodes it and the
            // extracted copy is deleted right after reading, so no later step may use desPath.
            String desPath = ZipUtil.unZipFile(filePath, "AndroidManifest.xml");

            /*读取AndroidManifest.xml*/
            AXmlConverter converter = new AXmlConverter();
            converter.read(new File(desPath));
            new File(desPath).delete();

            // Concatenating with an empty string turns a missing version or package into the text
            // "null" instead of a null field.
            info.setVersion(converter.getVersion_name() + "");
            info.setFilePackage(converter.getPackage_name() + "");

            // 文件大小KB
            File zipFile = new File(filePath);
            // Stays 0 when getFileSize throws, so the size is then shown as 0KB.
            long size = 0;
            try {
                size = FileUtil.getFileSize(zipFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bytes are floored to whole KB, and 1024 KB or more is floored again to whole MB; for
            // example 3,500,000 bytes gives 3417 KB, shown as 3MB.
            size = size / 1024;
            String kb = "0KB";
            if (size < 1024) {
                kb = size + "KB";
            } else {
                kb = (size / 1024) + "MB";
            }

            String nameString = zipFile.getName();
            String dateString = DateUtil.getFormatDate(System.currentTimeMillis());

            try {
                String fileMD5 = MD5Util.generateFileMD5(filePath);
                info.setFileMD5(fileMD5);
                // The record id joins the file MD5 with the current user name, so the same APK
                // gets a separate record per user; if hashing throws, neither MD5 nor id is set.
                info.setId(fileMD5 + UserInfo.getUsername());
            } catch (Exception e) {
                e.printStackTrace();
            }

            info.setFileSize(kb);
            info.setFileName(nameString);
            info.setFilePath(filePath);
            info.setFileDate(dateString);
            info.setUserName(UserInfo.getUsername());

            info.setStatus("准备中");
            // Starting empty lets getApkInfoByRSA tell whether keytool printed an MD5 line, and
            // hash the certificate itself if not.
            info.setSignMD5("");  // 默认签名MD5为空

            // Runs last and fills the signature type and sign MD5.
            getApkInfoByRSA(filePath, info);

        } catch (Exception e) {
            // Errors are only printed; an exception skips the remaining steps and the caller still
            // receives whatever fields were set before the failure.
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 通过RSA文件获取签名信息
     *
     * @param filePath
     * @param info
     */
    public static void getApkInfoByRSA(String filePath, ApkInfo info) {
        // The temp folder lives under the current working directory and is passed to
        // FileUtil.deleteDirectoryPath at the end of both branches, so callers cannot rely on the
        // extracted .RSA file afterwards.
        String path = new File("").getAbsolutePath();
        File desFile = new File(path, "/temp");
        if (!desFile.exists()) {
            desFile.mkdirs();
        }
        // A blank path from ZipUtil.unZip means no .RSA entry was extracted; the APK is then
        // marked unsigned without running keytool.
        String RSAFilePath = ZipUtil.unZip(filePath, desFile.getAbsolutePath(), ".RSA");
        if(TextUtils.isBlank(RSAFilePath)){
            info.setSignType(ApkInfo.SIGN_TYPE.UNSIGN);
        }else {
            String RASInfo = getApkSign(RSAFilePath);
            parserApkInfo(RASInfo, info);
            // keytool of Java 9 and later prints no MD5 fingerprint: the same value from the certificate
            if (TextUtils.isEmpty(info.getSignMD5())) {
                try (FileInputStream in = new FileInputStream(RSAFilePath)) {
                    // Only the first certificate in the signature file is hashed, in the format
                    // certMD5 produces.
                    info.setSignMD5(certMD5(CertificateFactory.getInstance("X.509").generateCertificates(in).iterator().next()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FileUtil.deleteDirectoryPath(desFile.getAbsolutePath());
    }

    /**
     * 判断是否为有效的apk文件
     * 
     * @param dexFilePath
     * @return
     */
    public static boolean isValidApk(String dexFilePath) {
        // True only when the path is non-empty, the file exists, its first bytes start with
        // APK_HEADER_HEX and the archive lists both AndroidManifest.xml and classes.dex; any
        // failed check yields false.
        if (!TextUtils.isEmpty(dexFilePath)) {
            File dexFile = new File(dexFilePath);
            if (dexFile.exists()) {

                // check zip file
                boolean isZip = true;
                // getFileHexByFile returns lowercase hex, matching the lowercase APK_HEADER_HEX;
                // null means the file could not be read.
                String fileHexString = FileTypeUtils.getFileHexByFile(new File(dexFilePath));

                if (fileHexString == null || !fileHexString.startsWith(FileTypeUtils.APK_HEADER_HEX)) {
                    isZip = false;
                }

                // getZipInteriorAllFileName
                HashSet zipInteriorAllFileName = ZipUtil.getZipInteriorAllFileName(dexFilePath);

                boolean isValidATT = true;
                // Both names must be present in the set as exact strings.
                String[] parts = {"AndroidManifest.xml", "classes.dex"};
                for (int i = 0; i < parts.length; i++) {
                    if (!zipInteriorAllFileName.contains(parts[i])) {
                        isValidATT = false;
                        break;
                    }
                }

                if (isZip && isValidATT) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * 解析RSA文件,获取签名信息
     * 
     * @param RSAFilePath
     * @return
     */
    public static String getApkSign(String RSAFilePath) {
        String RSAInfo;
        // Runs keytool -printcert on the extracted signature file and returns its captured output,
        // or an empty string when Util.exec returns null.
        Util.cmdData data = Util.exec(SignHelper.getKeyTool(), "-printcert", "-file", RSAFilePath);

        if (data == null) {
            return "";
        } else {
            RSAInfo = data.outputContent;
            return RSAInfo;
        }
    }

    /**
     * 擦除apk签名
     * 
     * @param filePath
     * @return
     */
    public static boolean eraseApkSign(String filePath) {
        try {
            // 去除签名信息,使重签名工具识别不出此apk已签名过
            CompressUtil.removeDirFromZipArchive(filePath, "META-INF");
            // False comes only from a ZipException; true means the removal call completed without
            // one.
            return true;

        } catch (ZipException e) {
            e.printStackTrace();
            return false;

        }
    }

    /**
     * 
     * 判断密钥密码是否正确
     * 
     * @param keyStorePath
     * @param storePass
     * @param alias
     * @param newPass
     * @return
     */
    public static boolean keyPassCorect(String keyStorePath, String storePass, String alias, String newPass) {
        // The key password is set to the same value it is tested with; keytool succeeds only when
        // the store password, alias and key password are all accepted, so a zero exit code means
        // the password is correct and the key password stays as it was.
        Util.cmdData data = Util.exec(SignHelper.getKeyTool(), "-keypasswd", "-keystore", keyStorePath, "-storepass", storePass,
                "-alias", alias, "-keypass", newPass, "-new", newPass);
        if (data != null) {
            LogUtils.d(data.outputContent);
        }

        // A null result from Util.exec also yields false.
        if (data == null) {
            return false;
        } else {
            if (data.exitCode != 0) {
                return false;
            }
        }
        return true;

    }

    /**
     * 
     * 将签名信息解析为==》APK信息
     * 
     * @param RASInfo
     * @param apk
     */
    public static void parserApkInfo(String RASInfo, ApkInfo apk) {
        // Scans keytool -printcert text line by line: owner and issuer lines give their CN values,
        // and any other line containing MD5: sets the sign MD5, a later such line overwriting an
        // earlier one.
        String[] split = RASInfo.split("\n");
        String ownerCnName = null;
        String issureCnName = null;
        for (int i = 0; i < split.length; i++) {
            String line = split[i];
            // The flags are reset for every line, so each line is classified on its own.
            boolean foundCn = false;// 是否找到CN所在行
            boolean isOwner = false;// 判断获取信息是所有者还是发布者
            boolean isIssuer = false;
            // 找到Owner所在行
            if (line.startsWith(Owner) || line.startsWith(CN_Owner)) {
                foundCn = true;
                isOwner = true;
            } else if (line.startsWith(Issuer) || line.startsWith(CN_Issuer)) {// 找到Issuer所在行
                foundCn = true;
                isIssuer = true;
            } else {// 找到MD5所在行
                foundCn = false;
                // 依靠keytool方式获取MD5
                // MD5: 9F:CA:87:8D:D9:7E:20:37:08:26:60:5D:6E:63:EC:9D
                if (line.contains(MD5)) {
                    String md5 = getMD5ByKeytoolLine(line);
                    apk.setSignMD5(md5);
                }
            }
            if (foundCn) {
                // For "Owner: CN=Android Debug, O=Android, C=US" this yields "Android Debug"; with
                // several owner or issuer lines the last one wins.
                String cn = getCnByRSA(line);
                if (isOwner) {
                    ownerCnName = cn;
                } else if (isIssuer) {
                    issureCnName = cn;
                }
            }
        }

        // Debug when either CN equals DEBUG_KEY ignoring case; anything else, including text with
        // no owner or issuer line at all, counts as a release signature.
        if (DEBUG_KEY.equalsIgnoreCase(ownerCnName) || DEBUG_KEY.equalsIgnoreCase(issureCnName)) {
            apk.setSignType(ApkInfo.SIGN_TYPE.DEBUG_SIGN);
        } else {
            apk.setSignType(ApkInfo.SIGN_TYPE.RELEASE_SIGN);
        }

    }

    private static String getCnByRSA(String line) {
        String cnName = null;
        // Splits on commas and returns the trimmed text after CN= in the first piece that contains
        // it; null when no piece does.
        String[] strings = line.split(",");
        for (int j = 0; j < strings.length; j++) {
            String substring = strings[j];
            if (substring.contains(CN)) {
                int index = substring.indexOf(CN);
                cnName = substring.substring(index + CN.length(), substring.length());
                cnName = cnName.trim();
                break;
            }
        }
        return cnName;
    }

    /**
     * 
     * 通过keytool输出行获取MD5值
     * 
     * @param mD5Line
     * @return
     */
    private static String getMD5ByKeytoolLine(String mD5Line) {
        String md5 = "";
        // Keeps what follows the first MD5: and strips colons and spaces, so "MD5: 9F:CA" becomes
        // "9FCA"; a line without the label yields an empty string.
        int index = mD5Line.indexOf(MD5);
        if (index != -1) {
            md5 = mD5Line.substring(index + MD5.length(), mD5Line.length());
            md5 = md5.replace(":", "");
        }
        return md5.replace(" ", "");
    }

    /**
     * 
     * 通过Keytoo获取密钥中的别名
     * 
     * @param aliasLine
     * @return
     */
    private static String getAliasByKeytooLine(String aliasLine) {
        String alias = null;
        // Returns the trimmed text after the alias label, or null when the line lacks it.
        int index = aliasLine.indexOf(ALIAS);
        if (index != -1) {
            alias = aliasLine.substring(index + ALIAS.length(), aliasLine.length());
            alias = alias.trim();
        }
        return alias;
    }

    /**
     * 
     * 获取密钥库中所有MD5
     * 
     * @param keystorePath
     * @param psw
     * @return
     */
    public static List<String> getKeystoreMD5(String keystorePath, String psw) {
        // Collects the fingerprint of every MD5 line in keytool -list -v output, in printed order;
        // the list is empty when getKeyStoreByKeytool returns empty text.
        String keytool = getKeyStoreByKeytool(keystorePath, psw);
        return parserKeytoolString(keytool);
    }

    /**
     * 通过别名获取密钥的MD5
     * 
     * @param keystorePath
     * @param psw
     * @param alias
     * @return
     */
    public static String getKeystoreMD5(String keystorePath, String psw, String alias) {
        String keytool = getKeyStoreByKeytool(keystorePath, psw);
        // Empty when the alias or an MD5 line after it is missing from keytool's listing.
        String md5 = parserKeytoolString(keytool, alias);
        // keytool of Java 9 and later prints no MD5 fingerprint: the same value from the certificate
        if (TextUtils.isEmpty(md5)) {
            try (FileInputStream in = new FileInputStream(keystorePath)) {
                // The fallback loads the keystore with the default keystore type and the store
                // password; if the alias has no certificate, getCertificate returns null, certMD5
                // throws, and the empty string is returned.
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(in, psw.toCharArray());
                md5 = certMD5(keyStore.getCertificate(alias));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    // MD5 fingerprint of a certificate as getMD5ByKeytoolLine gives it: hex digits, no colons
    private static String certMD5(Certificate cert) throws Exception {
        // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032X pads
        // to 32 uppercase hex digits, so a digest beginning with byte 0x0A keeps its leading zero
        // as "0A".
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert.getEncoded())));
    }

    /**
     * 
     * 获取密钥库中的信息
     * 
     * @param keystorePath
     * @param psw
     * @return
     */
    public static String getKeyStoreByKeytool(String keystorePath, String psw) {
        // Verbose listing of every entry, including fingerprint lines; an empty string when
        // Util.exec returns null.
        Util.cmdData data = Util.exec(SignHelper.getKeyTool(), "-list", "-v", "-keystore", keystorePath, "-storepass", psw);

        if (data == null) {
            return "";
        }
        return data.outputContent;
    }

    /**
     * 
     * 解析keytool获取内容中的MD5信息
     * 
     * @param keytool
     * 
     * @return
     */
    public static List<String> parserKeytoolString(String keytool) {
        List<String> md5s = new ArrayList<String>();
        String md5 = null;
        String[] split = keytool.split("\n");
        for (int i = 0; i < split.length; i++) {
            String line = split[i];
            // Any line containing MD5: is taken, with no check of which entry it belongs to.
            if (line.contains(MD5)) {
                md5 = getMD5ByKeytoolLine(line);
                md5s.add(md5);
            }
        }
        return md5s;
    }

    /**
     * 通过别名获取密钥的MD5
     * 
     * @param keytool
     * @param alias
     * @return
     */
    public static String parserKeytoolString(String keytool, String alias) {
        // The search starts at the first line containing the alias text and returns the first MD5
        // line after it; lines that contain the alias are never read for an MD5, and an empty
        // string means nothing was found.
        boolean findAlias = false;
        String md5 = "";
        String[] split = keytool.split("\n");
        for (int i = 0; i < split.length; i++) {
            String line = split[i];
            if (line.contains(alias)) {
                findAlias = true;
            } else {
                if (findAlias) {
                    if (line.contains(MD5)) {
                        md5 = getMD5ByKeytoolLine(line);
                        break;
                    }
                }
            }
        }
        return md5;
    }

}
