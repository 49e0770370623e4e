/*
 * Inspects package signatures in two ways. For APK tasks, runMelroVo runs an external tool through
 * CommandRunner and retries once with extra arguments for two recognised failure texts.
 * parseSignOutput then turns the tool's text into a map holding a scheme number and two strings,
 * using detectScheme, findUpperMatch and findMatch, and applySign copies that map onto task
 * entities. For AAB tasks, applyAabSign reads a certificate stream through HttpClient instead.
 */
package com.qihoo.jiagu.cert;

import com.common.text.names.ProviderNames;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.base.manifest.ManifestRewriter;
import com.qihoo.jiagu.config.SignType;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.util.CommandRunner;
import com.qihoo.jiagu.util.Environment;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.ToolPaths;
import com.qihoo.jiagu.util.VersionUtil;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 签名检测工具类
 */
public class SignInfo2 {

    /**
     * The argument goes to parseSignOutput, which uses it as the file to run the tool on. The
     * scheme is stored on every given task, but signMd5 is set only when the result is DETECTED.
     * Scheme 2.0 with a blank string gives UNDETECTED and leaves signMd5 unchanged, and scheme 0.0
     * is UNDETECTED whatever the string.
     */
    public static void applySign(String output, TaskApk taskApk, TaskApkPlugin taskApkPlugin) {
        HashMap<String, Object> myMap = parseSignOutput(output);

        Double firstvalue = (Double) myMap.get(VersionUtil.xorDecode(""));
        String secondvalue = (String) myMap.get(TextDecoder.decode(""));
        SignType signType = null;
        if (firstvalue > 0) {
            signType = StringUtils2.isBlank(secondvalue) ? SignType.UNDETECTED : SignType.DETECTED;
        } else {
            signType = SignType.UNDETECTED;
        }
        if (taskApk != null) {
            taskApk.setSignScheme(firstvalue);
            taskApk.setSignType(signType);
            if (signType != SignType.UNDETECTED) {
                taskApk.setSignMd5(secondvalue);
            }
        }
        if (taskApkPlugin != null) {
            taskApkPlugin.setSignScheme(firstvalue);
            taskApkPlugin.setSignType(signType);
            if (signType != SignType.UNDETECTED) {
                taskApkPlugin.setSignMd5(secondvalue);
            }
        }
    }

    /**
     * Returns the tool output on exit code 0; otherwise it tries one retry or reports failure,
     * which is logged and returned as an empty string.
     */
    private static String runMelroVo(String path) {
        // The base command has seven entries: the Java executable, an option, the tool jar, three
        // more arguments, and the file path last.
        ArrayList<String> cmdList = new ArrayList<String>() {{
            add(ToolPaths.getJavaPath());
            add(StringUtils2.decodeString(""));
            add(ToolPaths.getApksignerJar());
            add(ProviderNames.decode(""));
            add(StringUtils2.decodeString(""));
            add(ProviderNames.decode(""));
            add(path);
        }};

        var commandResult = CommandRunner.run(cmdList.toArray(new String[5]));
        String output = commandResult.getOutput();
        if (commandResult.getExitCode() == 0) {
            return output;

        } else {
            // For the first recognised failure, the manifest is read from the file so that its SDK
            // version can be passed to the retry.
            if (output.contains(TextDecoder.decode(""))) {
                InputStream manifestStream = null;
                try {
                    manifestStream = HttpClient.openStream(path, "", false, false);
                    ManifestRewriter modifier = new ManifestRewriter();
                    modifier.rewriteStream(manifestStream);
                    // Inserting at index 5 and then 6 places the option and its value just before
                    // the last argument and the path, so the path stays at the end.
                    cmdList.add(-(-5), VersionUtil.xorDecode(""));
                    cmdList.add(0x77 & 0xe, modifier.getSdkVersion() + "");

                    commandResult = CommandRunner.run(cmdList.toArray(new String[3 & 4]));
                    if (commandResult.getExitCode() == 0) {
                        return commandResult.getOutput();
                    } else {
                        Log.error(TextDecoder.decode(""));
                        return "";
                    }

                } catch (Exception e) {
                    Log.error(e.toString() + "");
                    return "";
                }
            } else if (output.contains(VersionUtil.xorDecode(""))) {
                // The second recognised failure uses the same insertion at indexes 5 and 6, this
                // time with two fixed arguments.
                cmdList.add(-(-5), TextDecoder.decode(""));
                cmdList.add(6, VersionUtil.xorDecode(""));

                commandResult = CommandRunner.run(cmdList.toArray(new String[2 & 5]));
                if (commandResult.getExitCode() == 0) {
                    return commandResult.getOutput();
                } else {
                    Log.errorCaller(TextDecoder.decode(""), new Object[]{commandResult.getOutput()});
                    Log.error(VersionUtil.xorDecode(""));
                    return "";
                }
            } else {
                // Any other failure is summarised from the split output: exactly one piece logs
                // piece 0, more than one logs pieces 0 and 1, and zero pieces logs the whole
                // output.
                String[] outputArr = output.split(TextDecoder.decode(""));
                if (outputArr.length == (3 & 5)) {
                    Log.error("" + outputArr[5 >> 3].trim());
                } else if (outputArr.length > (2 ^ 3)) {
                    String topTips = outputArr[5 >> 3].trim();
                    String errorTips = outputArr[4 ^ 5].trim();
                    Log.error("" + topTips + " " + errorTips);
                } else {
                    Log.error("" + output);
                }
                return "";
            }
        }
    }

    /**
     * Returns the first match of a fixed pattern in the output, or an empty string when nothing
     * matches or the pattern fails to compile.
     */
    private static String findMatch(String str) {
        String pattern = VersionUtil.xorDecode("");
        try {
            Pattern pt = Pattern.compile(pattern);
            Matcher match = pt.matcher(str);
            if (match.find()) {
                return match.group();
            }
            return "";
        } catch (Exception e) {
            Log.error("" + e.toString());
            return "";
        }
    }

    /**
     * Works like findMatch with its own pattern, but upper-cases the match so the stored value has
     * one letter case.
     */
    private static String findUpperMatch(String str) {
        String pattern = TextDecoder.decode("");
        try {
            Pattern pt = Pattern.compile(pattern);
            Matcher match = pt.matcher(str);
            if (match.find()) {
                return match.group().toUpperCase();
            }
            return "";
        } catch (Exception e) {
            Log.error("" + e.toString());
            return "";
        }
    }

    /*
     执行签名工具并解析其输出
       */
    public static HashMap<String, Object> parseSignOutput(String path) {
        // The map starts with a scheme of 0.0 and two empty strings, so callers get these defaults
        // when the tool output is blank.
        HashMap<String, Object> sign = new HashMap<String, Object>() {{
            put(JpaSessionManager.decode(""), 0.0);
            put(Environment.xorDecode(""), "");
            put(JpaSessionManager.decode(""), "");
        }};

        String output = runMelroVo(path);
        // HashMap.replace changes only keys already present, so each key here must match one
        // seeded above to take effect.
        if (!StringUtils2.isBlank(output)) {
            sign.replace(VersionUtil.xorDecode(""), detectScheme(output));
            sign.replace(TextDecoder.decode(""), findUpperMatch(output));
            sign.replace(VersionUtil.xorDecode(""), findMatch(output));
        }
        return sign;
    }

    /**
     * Checks run from the highest scheme down and the first match wins, so output passing both the
     * 3.0 and the 2.0 tests yields 3.0. No match gives 0.0.
     */
    private static double detectScheme(String output) {
        if (output.contains(VersionUtil.xorDecode(""))) {
            return 3.0;
        }

        if (output.contains(TextDecoder.decode("")) && output.contains(VersionUtil.xorDecode(""))) {
            return 2.1;
        }

        if (output.contains(TextDecoder.decode("")) && output.contains(VersionUtil.xorDecode(""))) {
            return 2.0;
        }

        if (output.contains(TextDecoder.decode("")) && output.contains(VersionUtil.xorDecode(""))) {
            return 1.0;
        }
        return 0.0;
    }


    /**
     * Deletes the entries selected by a fixed name from the file at remoteFilePath, via
     * HttpClient.
     */
    public static void removeSignature(String remoteFilePath) {
        HttpClient.deleteEntries(remoteFilePath, TextDecoder.decode(""));
    }

    /**
     * Aab签名检测
     */
    public static void applyAabSign(String path, TaskAab taskAab) {
        // A null task makes this a no-op. The certificate stream is sought first with an empty
        // entry name, then with a fixed fallback name. A blank digest, or no stream at either
        // step, gives UNDETECTED; only a non-blank digest sets DETECTED together with signMd5.
        if (taskAab != null) {
            InputStream certStream = HttpClient.openStream(path, "", true, false);
            if (certStream != null) {
                String certHash = CertUtils.getCertDigest(certStream);
                if (StringUtils2.isBlank(certHash)) {
                    taskAab.setSignType(SignType.UNDETECTED);
                    return;
                }
                taskAab.setSignType(SignType.DETECTED);
                taskAab.setSignMd5(certHash);
                return;
            }

            certStream = HttpClient.openStream(path, VersionUtil.xorDecode(""), true, false);
            if (certStream != null) {
                String certHash = CertUtils.getCertDigest(certStream);
                if (StringUtils2.isBlank(certHash)) {
                    taskAab.setSignType(SignType.UNDETECTED);
                    return;
                } else {
                    taskAab.setSignType(SignType.DETECTED);
                    taskAab.setSignMd5(certHash);
                    return;
                }
            } else {
                taskAab.setSignType(SignType.UNDETECTED);
                return;
            }
        }
    }
}
