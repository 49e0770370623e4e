/*
 * Builds a TaskIos record from an uploaded file. fillTaskIos calls getAppInfoMap, which passes the
 * task's file path to collectFileMetadata. That method extracts one archive entry into a per-file
 * scratch directory under GlobalConfig.APP_DIR and runs an external tool on it. It then pulls
 * three values from the tool output through extractByRegex. fillTaskIos combines those values with
 * the file's MD5, the current time, a derived task id, the file name and a formatted size.
 */
package com.qihoo.jiagu.task.info;

import com.alveto.core.cert.KeyStoreWrapper;
import com.base.text.codec.scramble.TextScrambler;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.resource.text.LocalStrings;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.CommandResult;
import com.qihoo.jiagu.util.CommandRunner;
import com.qihoo.jiagu.util.Session;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.ToolPaths;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IosTaskFiller {
    /**
     * Chooses one of three regular expressions by the lower-cased selector inputStr, using a
     * separate variant of each when the session platform is Windows, and returns the first match
     * in the text passed as pattern. An unrecognised selector leaves regexPattern at its initial
     * value. Any exception is logged and the initial empty resultStr is returned, so callers never
     * get null.
     */
    private static String extractByRegex(String inputStr, String pattern) {
        String regexPattern = "";
        String resultStr = "";
        boolean allowPartialMatch = Session.getInstance().getPlatform().isWindows();
        String lowered = inputStr.toLowerCase();
        byte foundCase = -1;
        // The hash switch only narrows the choice, and each case still checks equals. A hash
        // collision alone therefore cannot set foundCase, which stays -1 when nothing matches and
        // then skips every branch below.
        switch (lowered.hashCode()) {
            case -807062458:
                if (lowered.equals(TextScrambler.unscramble(""))) {
                    foundCase = 0;
                }
                break;
            case 3373707:
                if (lowered.equals(TextScrambler.unscramble(""))) {
                    foundCase = 2;
                }
                break;
            case 351608024:
                if (lowered.equals(LocalStrings.decode(""))) {
                    foundCase = 1;
                }
        }
        try {
            switch (foundCase) {
                case 0:
                    regexPattern = allowPartialMatch ? LocalStrings.decode("")
                            : TextScrambler.unscramble("");
                    break;
                case 1:
                    regexPattern = allowPartialMatch ? LocalStrings.decode("")
                            : TextScrambler.unscramble("");
                    break;
                case 2:
                    regexPattern = allowPartialMatch ? LocalStrings.decode("")
                            : TextScrambler.unscramble("");
            }
            Pattern compiledPattern = Pattern.compile(regexPattern);
            Matcher matcher = compiledPattern.matcher(pattern);
            // Only the first match is kept; later occurrences in the tool output are ignored.
            if (matcher.find()) {
                resultStr = matcher.group();
            }
        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
        return resultStr;
    }

    /**
     * Returns a map holding up to three values parsed from the tool output. The map is empty when
     * extraction fails, when the tool exits non-zero or when an exception is thrown. Every failure
     * is logged instead of propagated.
     */
    private static Map<String, Object> collectFileMetadata(String filePath) {
        ConcurrentHashMap<String, Object> result = new ConcurrentHashMap<>();
        try {
            // Hashing the path with SHA-256 gives each input file its own scratch directory, so
            // extracted entries of different files do not mix.
            String tempDirPath = GlobalConfig.APP_DIR + "" + File.separator + Md5Util.getStringSha256Hex(filePath);
            File tempDir = new File(tempDirPath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // A blank return means extraction failed. The map is then returned empty, and this
            // early return skips the directory cleanup further down.
            String savedFilePath = HttpClient.extractEntry(filePath, "", tempDir.getAbsolutePath(), false);
            if (StringUtils2.isBlank(savedFilePath)) {
                Log.error(LocalStrings.decode(""));
                return result;
            }
            List<String> args = new ArrayList<String>() {
                {
                    this.add(ToolPaths.getApksignerJar());
                    this.add(KeyStoreWrapper.decode((Object) ""));
                    this.add(savedFilePath);
                }
            };
            try {
                // The tool output is logged whatever the exit code; only exit code 0 fills the
                // map.
                CommandResult cmdResult = CommandRunner.run(args.toArray(new String[0]));
                Log.infoCaller(cmdResult.getOutput(), new Object[0]);
                if (cmdResult.getExitCode() == 0) {
                    // extractByRegex never returns null. That matters here because
                    // ConcurrentHashMap rejects null values and would otherwise throw.
                    result.put(TextScrambler.unscramble(""), extractByRegex(LocalStrings.decode(""), cmdResult.getOutput()));
                    result.put(TextScrambler.unscramble(""), extractByRegex(LocalStrings.decode(""), cmdResult.getOutput()));
                    result.put(TextScrambler.unscramble(""), extractByRegex(LocalStrings.decode(""), cmdResult.getOutput()));
                } else {
                    Log.error(cmdResult.getOutput());
                }
            } catch (Exception ex) {
                Log.error("" + ex.toString());
            }
            // Cleanup runs after both success and tool failure, because the inner catch swallows
            // tool exceptions.
            if (tempDir.exists()) {
                FileUtil.removeDirectory(tempDir, true);
            }
            File parentDir = new File(GlobalConfig.APP_DIR + "");
            File[] subFiles = parentDir.listFiles();
            // listFiles returns null when the parent is missing or cannot be read. In that case,
            // or when at most one entry remains, the whole parent directory is removed too.
            if (subFiles == null || subFiles.length <= 1) {
                FileUtil.removeDirectory(parentDir, true);
            }
        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
        return result;
    }

    // Decodes a string by XOR-ing its characters from the end with two alternating keys.
    public static String decode(Object param1) {
        int shift = -(-4);
        int base = 5 >> 1;
        String encoded = (String) param1;
        char[] chars = encoded.toCharArray();
        // Worked out, keyTwo is (5<<4) ^ ((2<<2) ^ 3) = 80 ^ 11 = 91, and keyOne is (4<<4) ^
        // (4<<1) = 64 ^ 8 = 72.
        int keyTwo = -(-5) << -(-4) ^ (base << base ^ -(-3));
        int keyOne = shift << shift ^ -(-4) << -(-1);

        // Starts at the last index. For three characters, index 2 gets keyOne, index 1 gets keyTwo
        // and index 0 gets keyOne again. The break stops an odd-length run before index -1, and
        // toCharArray's copy leaves the argument unchanged.
        int pos = chars.length - -(-1);
        while (pos >= 0) {
            chars[pos] = (char) (chars[pos--] ^ keyOne);
            if (pos < 0) {
                break;
            }
            chars[pos] = (char) (chars[pos--] ^ keyTwo);
        }

        return new String(chars);
    }

    /**
     * Reads the path straight from the task, so a null task throws here.
     */
    public static Map<String, Object> getAppInfoMap(TaskIos taskIos) {
        String removeBeginStr = taskIos.getFilePath();
        return collectFileMetadata(removeBeginStr);
    }

    /**
     * Fills the given task in place and returns it. fileSize is only formatted, never measured, so
     * the caller must pass the real length.
     */
    public static TaskIos fillTaskIos(TaskIos taskIos, long fileSize) {
        TaskIos task = taskIos;
        Map info = getAppInfoMap(task);
        String path = taskIos.getFilePath();
        if (task == null) {
            task = new TaskIos();
        }

        // Keeps the text after the last separator, e.g. "/data/up/app.ipa" becomes "app.ipa" on a
        // '/' platform. With no separator, lastIndexOf gives -1 and the whole path is kept.
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        task.setUserName(AppState.getPackageName());
        // The MD5 is read from the file only when the task has none yet, so a preset checksum
        // survives.
        if (StringUtils2.allEmpty(new String[]{task.getFileMd5()})) {
            task.setFileMd5(Md5Util.getFileMd5(path));
        } else {
            task.setFileMd5(task.getFileMd5());
        }

        task.setSubmitDate(DateUtils.formatNow());
        // submitDate is set on the previous line, so the id hashes MD5, qid and this submission
        // time. Submitting the same file again later yields a different id.
        task.setTaskId(Md5Util.getStringSha256Hex("" + task.getFileMd5() + task.getQid() + task.getSubmitDate()));
        task.setFileName(fileName);
        task.setFilePath(path);
        // Each get returns null when collectFileMetadata produced an empty map, for example after
        // a tool failure, leaving the corresponding field null.
        task.setPackageName((String) info.get(TextScrambler.unscramble("")));
        task.setVersion((String) info.get(LocalStrings.decode("")));
        task.setApplicationName((String) info.get(TextScrambler.unscramble("")));
        task.setFileSize(FileUtil.formatSize(fileSize));
        return task;
    }
}
