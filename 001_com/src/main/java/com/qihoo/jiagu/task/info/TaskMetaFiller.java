/*
 * Fills Android task records (AAB, APK and APK plugin) with submission metadata before signing,
 * and provides two checks on signing results. Each fill method sets the date, user name and
 * status, then uses regular expressions to pull the package name and version from a text output.
 * It also formats the size, reuses or computes an MD5, hashes a task id, and calls a SignInfo2
 * signing method. Finally it deletes a working directory under GlobalConfig.APP_DIR. isZeroSize
 * reads a numeric field from parsed signing output. verifyResult reads a manifest flag from the
 * file.
 */
package com.qihoo.jiagu.task.info;

import com.melrovo.core.codesign.fsverity.FsVerityUtils;
import com.base.manifest.ManifestRewriter;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.cert.SignInfo2;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskMetaFiller {
    private static final String EMPTY = "";
    /**
     * Appended to APP_DIR, this names the working directory that each fill method removes after
     * signing.
     */
    private static final String DOUBLE_SEPARATOR = File.separator + "" + File.separator;

  public TaskMetaFiller() {
  }

    /**
     * The value is cast to Double and compared with exactly 0.0. A missing entry throws on
     * unboxing, and a value of another type throws ClassCastException, instead of returning false.
     */
    public static boolean isZeroSize(String signOutput) {
        HashMap<String, Object> data = SignInfo2.parseSignOutput(signOutput);
        return ((Double)data.get(SignHarmonyInfo.decode(""))).doubleValue() == 0.0;
  }

    /**
     * 填充 AAB 任务元数据信息
     *
     * @param task        AAB 任务对象，若为空则创建新对象
     * @param signOutput  用于提取版本和包名的文本
     * @param currentTime 文件大小
     * @return 填充后的 AAB 任务对象
     */
  public static TaskAab fillAab(TaskAab task, String signOutput, Long currentTime) {
    if(task == null) {
      task = new TaskAab();
    }

    // The submit date set here is hashed into the task id below, so it must be set before the id
    // is computed.
    task.setSubmitDate(DateUtils.formatNow());
    task.setUserName(AppState.getPackageName());
        task.setStatus(FsVerityUtils.unscramble(""));
    File file = new File(task.getFilePath());

    // Blank output skips parsing, so the task keeps whatever version and package name it already
    // had.
    if (!StringUtils2.isBlank(signOutput)) {
            extractAabMeta(task, signOutput);
    }

    task.setFileName(file.getName());
    task.setFileSize(FileUtil.formatSize(currentTime));
        String fileMd5 = task.getFileMd5();
        if(StringUtils2.allEmpty(new String[] {fileMd5})) {
      task.setFileMd5(Md5Util.getFileMd5(task.getFilePath()));
    }

        // Hashes an empty prefix, the MD5, qid and submit date. fillAab does not set qid, so it
        // comes from the incoming task.
        task.setTaskId(Md5Util.getStringSha256Hex("" + task.getFileMd5() + task.getQid() + task.getSubmitDate()));
    SignInfo2.applyAabSign(task.getFilePath(), task);
    // Cleanup runs only after applyAabSign returns, so signing still finds the working directory.
    FileUtil.deleteDirectoryPath(GlobalConfig.APP_DIR + DOUBLE_SEPARATOR);
    return task;
  }

    public static TaskApk fillApk(TaskApk task, String signOutput, Long currentTime) {
    if(task == null) {
      task = new TaskApk();
    }

    task.setSubmitDate(DateUtils.formatNow());
    task.setUserName(AppState.getPackageName());
        task.setStatus(SignHarmonyInfo.decode(""));
    File file = new File(task.getFilePath());
        // Unlike fillAab, there is no blank check here. signOutput must be non-null, because
        // Pattern.matcher throws on null.
        extractApkMeta(task, null, signOutput);
        task.setExtractNativeLibs(false);
    task.setFileName(file.getName());
    task.setFileSize(FileUtil.formatSize(currentTime));
        String fileMd5 = task.getFileMd5();
        if(StringUtils2.allEmpty(new String[] {fileMd5})) {
      task.setFileMd5(Md5Util.getFileMd5(task.getFilePath()));
    }

    // The literal "apk" prefix gives an APK task a different id from an AAB task with the same
    // MD5, qid and date.
    task.setTaskId(Md5Util.getStringSha256Hex("apk" + task.getFileMd5() + task.getQid() + task.getSubmitDate()));
    SignInfo2.applySign(task.getFilePath(), task, null);
        FileUtil.deleteDirectoryPath(GlobalConfig.APP_DIR + DOUBLE_SEPARATOR);
    return task;
  }

    /**
     * 从文本中提取 AAB 版本和包名信息
     *
     * @param task        AAB 任务对象
     * @param signOutput  待解析的文本
     */
    private static void extractAabMeta(TaskAab task, String signOutput) {
        // Each pattern must define capture group 1, since group(1) is read after a match. Only the
        // first match is used, and it is trimmed.
        Pattern versionPattern = Pattern.compile(FsVerityUtils.unscramble(""));
        Matcher versionMatcher = versionPattern.matcher(signOutput);
        if (versionMatcher.find()) {
            task.setVersion(versionMatcher.group(1).trim());
        }

        Pattern packagePattern = Pattern.compile(SignHarmonyInfo.decode(""));
        Matcher packageMatcher = packagePattern.matcher(signOutput);
        if (packageMatcher.find()) {
            task.setPackageName(packageMatcher.group(1).trim());
        }
    }

    /**
     * 从文本中提取 APK 或 APK 插件包名和版本信息
     *
     * @param task        APK 主任务对象（可为 null）
     * @param taskPlugin  APK 插件任务对象（可为 null）
     * @param signOutput  待解析的文本
     */
    private static void extractApkMeta(TaskApk task, TaskApkPlugin taskPlugin, String signOutput) {
        Pattern packagePattern = Pattern.compile(FsVerityUtils.unscramble(""));
        Matcher packageMatcher = packagePattern.matcher(signOutput);
        // A package match goes to whichever task is non-null. The version goes only to the APK
        // task, so plugins get no version here.
        if (packageMatcher.find()) {
            if (task != null) task.setPackageName(packageMatcher.group(1).trim());
            if (taskPlugin != null) taskPlugin.setPackageName(packageMatcher.group(1).trim());
        }

        Pattern versionPattern = Pattern.compile(SignHarmonyInfo.decode(""));
        Matcher versionMatcher = versionPattern.matcher(signOutput);
        if (versionMatcher.find() && task != null) {
            task.setVersion(versionMatcher.group(1).trim());
        }
    }

    /**
     * 填充 APK 插件任务元数据信息
     *
     * @param taskPlugin  APK 插件任务对象，若为空则创建新对象
     * @param signOutput  用于提取版本和包名的文本
     * @param currentTime 文件大小
     * @return 填充后的 APK 插件任务对象
     */
    public static TaskApkPlugin fillApkPlugin(TaskApkPlugin taskPlugin, String signOutput, Long currentTime) {
        if (taskPlugin == null) taskPlugin = new TaskApkPlugin();

        taskPlugin.setSubmitDate(DateUtils.formatNow());
        taskPlugin.setUserName(AppState.getPackageName());
        // Unlike fillAab and fillApk, qid is set from AppState before the id is hashed.
        taskPlugin.setQid(AppState.getLastPackage());
        taskPlugin.setStatus(SignHarmonyInfo.decode(""));
        File file = new File(taskPlugin.getFilePath());
        extractApkMeta(null, taskPlugin, signOutput);
        taskPlugin.setFileName(file.getName());
        taskPlugin.setFileSize(FileUtil.formatSize(currentTime));
        // The MD5 is recomputed from the file every time, replacing any value already on the task.
        String fileMd5 = Md5Util.getFileMd5(taskPlugin.getFilePath());
        taskPlugin.setFileMd5(fileMd5);
        taskPlugin.setTaskId(Md5Util.getStringSha256Hex("" + fileMd5 + taskPlugin.getQid() + taskPlugin.getSubmitDate()));
        SignInfo2.applySign(taskPlugin.getFilePath(), null, taskPlugin);
        File pluginDir = new File(GlobalConfig.APP_DIR, DOUBLE_SEPARATOR);
        if (pluginDir.exists()) {
            FileUtil.deleteDirectoryPath(GlobalConfig.APP_DIR + DOUBLE_SEPARATOR);
        }

        return taskPlugin;
    }

    public static boolean verifyResult(String filePath, String result) {
        // true unless the check runs and reports otherwise; also true when it fails
        boolean noMultiDex = true;
        // Only a result equal to this decoded value opens the file. Any other result returns true.
        // result must be non-null, since equals is called on it.
        if (result.equals(FsVerityUtils.unscramble(""))) {
            try {
                InputStream inputStream = HttpClient.openStream(filePath, EMPTY, false, false);
                ManifestRewriter rewriter = new ManifestRewriter();
                rewriter.rewriteStream(inputStream);
                // The return value becomes whatever getMultiDex reports after rewriteStream has
                // consumed the stream.
                noMultiDex = rewriter.getMultiDex();
            } catch (Exception e) {
                Log.error(EMPTY + e.toString());
            }
        }
        return noMultiDex;
    }
}
