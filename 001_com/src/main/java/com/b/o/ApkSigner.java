/*
 * Signs an APK or JAR with a key from a keystore file and reports the outcome in a SigningRequest
 * instead of throwing. sign checks the inputs, copies the input to the output path, deletes
 * matching entries from that copy and picks a signature algorithm from the key's certificate.
 * signJar then writes a signed file next to the output, and sign moves that file over the output.
 * Failures show up as the request's output path being replaced with a message or with exception
 * text.
 */
package com.b.o;

import com.qihoo.jiagu.cert.CertUtils;
import com.qihoo.jiagu.signing.SigningRequest;
import com.qihoo.jiagu.upload.task.AbstractTaskHandler;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.VersionUtil;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.apache.commons.io.FilenameUtils;

public class ApkSigner {


    /**
     * 签名APK文件
     */
    public static SigningRequest sign(ApkSignParams params) {
        // The request starts with the output path, and every early return below overwrites it, so
        // callers read the path or the flag to tell the outcome.
        SigningRequest sr = new SigningRequest(params.getId(), params.getOutputPath(), "", false);
        try {
            File in = new File(params.getInputPath());
            File out = new File(params.getOutputPath());
            File ks = new File(params.getKeystorePath());
            String ksPass = params.getKeystorePassword();
            String keyAlias = params.getKeyAlias();
            String keyPass = params.getKeyPassword();

            // 判断输入文件是否存在
            if (!fileExists(in)) {
                // Checks run in a fixed order: input file, keystore, keystore password, alias, key
                // password; the first failure logs and returns.
                Log.error(VersionUtil.xorDecode(""));
                sr.setOutputPath(AbstractTaskHandler.decodeText(""));
                return sr;
            }
            // 判断密钥库是否存在
            if (!fileExists(ks)) {
                Log.error(VersionUtil.xorDecode(""));
                sr.setOutputPath(AbstractTaskHandler.decodeText(""));
                return sr;
            }
            // 密钥库密码为空
            if (StringUtils2.isBlank(ksPass)) {
                Log.error(VersionUtil.xorDecode(""));
                sr.setOutputPath(AbstractTaskHandler.decodeText(""));
                return sr;
            }
            // 密钥别名为空
            if (StringUtils2.isBlank(keyAlias)) {
                Log.error(VersionUtil.xorDecode(""));
                sr.setOutputPath(AbstractTaskHandler.decodeText(""));
                return sr;
            }
            // 密钥密码为空
            if (StringUtils2.isBlank(keyPass)) {
                Log.error(VersionUtil.xorDecode(""));
                sr.setOutputPath(AbstractTaskHandler.decodeText(""));
                return sr;
            }

            // 复制输入APK至输出APK
            if (!in.getAbsolutePath().equals(out.getAbsolutePath())) {
                // The delete is needed because Files.copy without REPLACE_EXISTING fails when the
                // target exists; when input and output are the same file, the work is done on that
                // file in place.
                FileUtil.deleteFile(out);
                Files.copy(in.toPath(), out.toPath());
            }

            // 移除已有签名信息
            HttpClient.deleteEntries(out.getPath(), VersionUtil.xorDecode(""));

            // 签名算法
            String signatureAlgorithm = AbstractTaskHandler.decodeText("");
            // The default algorithm is replaced only when the key's algorithm name is non-blank
            // and contains the given substring.
            String sigAlgName = CertUtils.getSigAlgName(ks.getPath(), ksPass, keyAlias);
            if (!StringUtils2.isBlank(sigAlgName) && sigAlgName.contains(VersionUtil.xorDecode(""))) {
                signatureAlgorithm = AbstractTaskHandler.decodeText("");
            }

            // 签名APK文件
            File newApk = new File(out.getParent() + File.separator + FilenameUtils.getBaseName(out.getPath()) + "");
            // The temporary file sits in the output's directory and is named from the output's
            // base name, so the final move stays within that directory.
            boolean debuggable;
            debuggable = signJar(ks.getPath(), ksPass, keyAlias, keyPass, signatureAlgorithm, out.getPath(), newApk.getPath());
            // The flag stored is signJar's success result.
            sr.setDebuggable(debuggable);
            sr.setOutputPath(debuggable ? VersionUtil.xorDecode("") : AbstractTaskHandler.decodeText(""));
            // The move runs even when signJar returned false; if no signed file was written it
            // throws, and the catch puts the exception text in the output path.
            Files.move(newApk.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            Log.errorWithTags(e, new String[0]);
            sr.setOutputPath(e.toString());
        }
        return sr;
    }


    /**
     * exists() can throw SecurityException, and any exception is logged and treated as a missing
     * file.
     */
    private static boolean fileExists(File file) {
        try {
            return file.exists();
        } catch (Exception e) {
            Log.errorWithTags(e, new String[0]);
            return false;
        }
    }


    /**
     * 将输入JAR/APK文件进行签名输出
     */
    private static boolean signJar(String ks, String ksPass, String keyAlias, String keyPass, String signatureAlgorithm, String inputFile, String outputFile) {
        try {
            // A null entry skips signing and the method returns false.
            KeyStore.PrivateKeyEntry privateKeyEntry = CertUtils.getPrivateKeyEntry(ks, ksPass, keyAlias, keyPass);
            if (privateKeyEntry != null) {
                // 签名者名称最多取 8 个字符
                String name = keyAlias;
                // Example: the alias releasekey01 (12 characters) becomes releasek.
                if (name.length() > 8) {
                    name = name.substring(0, 8);
                }
                JarSigner signer = new JarSigner.Builder(privateKeyEntry).
                        signatureAlgorithm(signatureAlgorithm).
                        digestAlgorithm("").
                        signerName(name).build();
                // try-with-resources closes the zip and the output stream before returning, so the
                // signed file is complete before the caller moves it.
                try (ZipFile zip = new ZipFile(inputFile);
                     FileOutputStream out = new FileOutputStream(outputFile)) {
                    signer.sign(zip, out);
                }
                return true;
            }
        } catch (Exception e) {
            // Any failure is logged and reported as false, and any partly written output file
            // stays where it is.
            Log.error("" + e.toString());
        }
        return false;
    }
}
