/*
 * Runs one APK signing job as a Runnable on an executor thread. setParam must be called before
 * run. run launches a child JVM with lib/bsds.jar to sign the input into a temp file. execute then
 * aligns that file into outPath, reports through the callback and deletes the temp file. After a
 * successful sign, when not recovering the original and the input is at most 200 MiB,
 * calBinaryDiff starts a second child JVM with lib/bsd.jar to build a diff.
 */
package com.qihoo.jiagu.sign;

import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.util.ApkUtil;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.QhZipAlign;
import com.qihoo.jiagu.util.Util;

import java.io.File;

public class Sign implements Runnable {
    SignInfo sign;
    /**
     * When true the diff step is skipped; SignMgr also routes such jobs to its single-thread pool.
     */
    Boolean recoverOrg;
    String outPath;
    String diffPath;
    String apkPath;
    private BaseSignCallback callback;
    private String id;
    // divisor for the child JVM's -Xmx value in megabytes
    private final static long memeryRatio = 1024 * 1024 * 1024 / 3072;
    /**
     * 209715200 bytes; inputs larger than this, measured by ApkUtil.getApkSize, get no diff.
     */
    private final static long apkSizeLimit = 200 * 1024 * 1024;//差量限制大小

    public static void main(String[] args) throws Exception {
    }

    public Sign(String id) {
        super();
        this.id = id;
    }

    /**
     * run reads outPath and sign without null checks, so both must be set here first.
     */
    public void setParam(String inApkPath, String outApkPath, String diffApkPath, SignInfo SignInfo,
                         Boolean bRecoveryOrg, BaseSignCallback callback) {
        this.apkPath = inApkPath;
        this.outPath = outApkPath;
        this.diffPath = diffApkPath;
        this.callback = callback;
        this.sign = SignInfo;
        this.recoverOrg = bRecoveryOrg;
    }

    /**
     * Every path reports through callback and then deletes the temp file, including when an
     * exception is thrown.
     */
    private void execute(String exeAlignFile, String outputFile, String... exeFile) {
        try {
            if (callback != null) {
                callback.onStart(id);
            }

            // A null result or a nonzero exitCode from the signing process counts as failure.
            Util.cmdData data = Util.exec(exeFile);

            if (data != null && data.exitCode == 0) // jarSigner签名
            {
                // 签名对齐
                int iResult = QhZipAlign.process(exeAlignFile, outputFile, 4, true);
                if (iResult == 0 && QhZipAlign.verify(outputFile, 4)) {
                    File file = new File(exeAlignFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (callback != null) {
                        callback.onSuccess(id, outPath);
                        // The diff runs synchronously on this worker thread after onSuccess, and
                        // only when a callback is set, because it sits inside that check.
                        if (!recoverOrg && ApkUtil.getApkSize(apkPath) <= apkSizeLimit) {
                            calBinaryDiff();
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure(id, outPath);
                }
            } else if (callback != null) {
                callback.onFailure(id, outPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(id, outPath);
            }
        }
        // This cleanup runs on every path, removing a leftover temp file after a failed alignment.
        File file = new File(exeAlignFile);
        if (file.exists()) {
            file.delete();
        }
    }

    void calBinaryDiff() {
        LogUtils.d("time1 = " + System.currentTimeMillis());
        try {
            long maxMem = Runtime.getRuntime().maxMemory();
            String strMem = "-Xmx" + maxMem / memeryRatio + "m";
            Util.cmdData data = Util.exec("java", "-jar", "-Xms64m", strMem, "lib/bsd.jar", apkPath, outPath, diffPath);
            // Success is judged only by the word succeed in the child's output, not by its exit
            // code.
            if (data != null && data.outputContent.contains("succeed")) {
                if (callback != null) {
                    callback.onDiffSuccess(id, diffPath, outPath);
                }
            } else if (callback != null) {
                callback.onDiffFailure(id, diffPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDiffFailure(id, diffPath);
            }
        }
        LogUtils.d("time2 = " + System.currentTimeMillis());
    }

    @Override
    public void run() {

        String strOutput = outPath;

        // Strips the extension, so out/app.apk becomes out/app_temp.apk; an outPath without a dot
        // makes lastIndexOf return -1 and substring throw.
        String alignedname = strOutput.toString().substring(0,
                strOutput.toString().lastIndexOf("."));
        String exeAlignFile = alignedname + "_temp.apk";
        long maxMem = Runtime.getRuntime().maxMemory();
        String strMem = "-Xmx" + maxMem / memeryRatio + "m";
        // Argument order: keystore path, store password, key password, the temp file as the signed
        // output, then the input APK and the alias.
        String[] exeFile = {"java", "-jar", "-Xms64m", strMem, "lib/bsds.jar", "-verbose", "-keystore",
                sign.getKeyPath(), "-storepass", sign.getPassword1(), "-keypass", sign.getPassword2(), "-signedjar",
                exeAlignFile, apkPath, sign.getAlias()};
        execute(exeAlignFile.toString(), strOutput, exeFile);

    }

}
