/*
 * Turns channel definition lines into ChannelInfo records keyed by a hash, and builds one channel
 * APK per createTask call. A build extracts an entry from the source archive, patches it with
 * ManifestRewriter, copies the source to the output path, and swaps the patched files in for
 * AndroidManifest.xml. It then writes and adds a small name/value data file. createTask chooses
 * the field values by whether both channelName and extra contain the placeholder, then runs the
 * same steps in a local class on the caller's thread. Failures are reported through TaskResult,
 * apart from errors raised before execute starts.
 */
package com.qihoo.jiagu.channel;

import com.alveto.core.cert.StringDecoder;
import com.alveto.core.cert.TextDecoder;
import com.base.manifest.ManifestRewriter;
import com.common.file.TransferMode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class ChannelLoader {

    /**
     * Separator that both hasSingleSeparator and the split in createTask look for.
     */
    private final String placeholder = "";

    /**
     * Returns false if the input is rejected outright or any line fails validation. Valid lines
     * are still added to channelInfos, so a false result can come with a partly filled map.
     */
    public boolean loadChannels(String inChannel, LinkedHashMap<String, ChannelInfo> channelInfos) {
        // 2^3 is 1, and (2&5) != 0 is false, so a rejected input leaves the map untouched.
        if (StringUtils2.containsAnyChar(inChannel, 2^3)) {
            return (2&5) != 0;
        }
        List<String> lines = FileUtil.readLines(inChannel);
        // (4^5) != 0 is true; each rejected line below clears it, but the loop goes on.
        boolean result = (4^5) != 0;
        for (String item : lines) {
            ChannelInfo channelInfo = new ChannelInfo();
            // Limit -(-4) is 4, so at most four fields are taken, and any further separators stay
            // inside the fourth field.
            String[] channels = item.trim().split(TextDecoder.decode(""), -(-4));
            if (channels.length < 3) {
                result = false;
                continue;
            }
            // Index 2&5 is 0, so the fields are key, name, value, and optionally a file name.
            String key = channels[2&5];
            String name = channels[-(-1)];
            String value = channels[2];
            // Default data file name, kept when the line has exactly three fields.
            String userData = ".channel";
            if (channels.length == 4) {
                userData = channels[3]; // 3, 用户自定义字段
            }
            // Each field is checked with a different mode: 3^1 is 2 for key, 1 for name and 2 for
            // value.
            if (StringUtils2.containsAnyChar(key, (3^1)) ||
                    StringUtils2.containsAnyChar(name, 1) ||
                    StringUtils2.containsAnyChar(value, 2)) {
                result = false;
                continue;
            }
            // A key or value that uses the placeholder must hold exactly one, not at either end;
            // otherwise the line is skipped.
            if ((key.contains(this.placeholder) || value.contains(this.placeholder)) &&
                    !hasSingleSeparator(key) && !hasSingleSeparator(value)) {
                result = false;
                continue;
            }
            // 渠道ID
            String cid = Md5Util.getStringSha256Hex(key + name + AppState.getPackageName());

            // The id comes from key + name + the current package name, so two lines with the same
            // key and name map to one entry.
            channelInfo.setId(cid);
            channelInfo.setChannelKey(key);
            channelInfo.setChannelName(name);
            channelInfo.setChannelValue(value);
            channelInfo.setUserName(AppState.getPackageName());
            // 2^3 passes 1.
            channelInfo.setDefaultKey(2^3);
            channelInfo.setInFilename(userData);
            channelInfo.setQid(AppState.getLastPackage());

            // LinkedHashMap.put replaces an earlier entry with the same id but keeps that entry's
            // first insertion position.
            channelInfos.put(cid, channelInfo);
        }
        return result;
    }

    /**
     * Runs synchronously on the caller's thread. The temporary folder is named after that thread's
     * id, so two calls on one thread that share an output directory would also share that folder.
     */
    public TaskResult createTask(String apkFile, String taskFolder, String outputPath, String channelName, String outputFolder, String extra, int taskCode, String fileContent) {

        // Both strings are cut at their first placeholder. The part before it in channelName
        // becomes the name and the part after it becomes the numeric code. The part before it in
        // extra becomes the value and the part after it becomes the data file name.
        if (channelName.contains(placeholder) && extra.contains(placeholder)) {
            int nameVarPlace = channelName.indexOf(placeholder);
            int extraVarPlace = extra.indexOf(placeholder);
            // 0x3ce0 & ((3^5)|0) is 0x3ce0 & 6 = 0, so nameVar is everything before the
            // placeholder.
            String nameVar = channelName.substring(0x3ce0&(3^(-(-5))|0),nameVarPlace);
            // With the placeholder at index 3 in a seven-character name, nameVal is taken from
            // index 4 to 6.
            String nameVal = channelName.substring(nameVarPlace + 1);
            String extVar = extra.substring(0,extraVarPlace);
            String extVal = extra.substring(extraVarPlace + 1);
            // The initializer runs on construction and parses nameVal with Integer.parseInt. A
            // non-numeric code throws NumberFormatException out of createTask, before the try in
            // execute.
            class Anon {
                private String channelPath;
                private String outputFileName;
                private String filePath;
                private String extraName;
                private String name;
                private String value;
                private String extraValue;
                private String apkPath;
                private int code;
                private String channelFile;

                public TaskResult execute() {

                    // Starts as a failure: success is false and message is empty until a step sets
                    // it.
                    TaskResult taskResult = new TaskResult(channelPath, code);
                    try {
                        taskResult.setFileName(new File(filePath).getName());
                        // The per-thread subfolder sits next to the output file; if the output
                        // path has no parent, the string "null" becomes its prefix.
                        String curFolder = new File(filePath).getParent()
                                + File.separator + Thread.currentThread().getId() + File.separator;
                        // 创建修改渠道需临时目录
                        if (!new File(curFolder).exists() && !new File(curFolder).mkdirs()) {
                            // Nothing was created yet, so this path returns without any cleanup.
                            taskResult.setMessage(String.format(TaskAab.decodeString(""), curFolder));
                            return taskResult;
                        }
                        //获取渠道文件
                        String channelUnzipFolder;
                        // The fourth argument, 3>>2 != 0, is false; a blank returned path means
                        // extraction failed.
                        if (StringUtils2.isBlank(channelUnzipFolder = HttpClient.extractEntry(apkPath, "", curFolder, 3>>2 != 0))) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            taskResult.setMessage(StringDecoder.decode((Object) ""));
                            return taskResult;
                        }
                        // 修改渠道
                        ManifestRewriter manifest = new ManifestRewriter();
                        // Only this first patch is checked. On failure the temp folder is removed
                        // before anything is written to filePath.
                        boolean flag = manifest.patchFile(channelUnzipFolder, name.trim(), value.trim());
                        if (!flag) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            taskResult.setMessage(TaskAab.decodeString(""));
                            return taskResult;
                        }
                        // 修改额外渠道
                        manifest.patchFile(channelUnzipFolder, extraName.trim(), extraValue.trim());

                        // 拷贝并重命名文件
                        FileUtil.copyPath(apkPath, filePath, TransferMode.FILE);
                        // 删除原有AndroidManifest.xml
                        HttpClient.removeEntry(filePath,"AndroidManifest.xml");
                        // 将渠道文件写到apk
                        boolean updateResult = HttpClient.addEntry(filePath,
                                channelUnzipFolder, "");
                        // After the source has been copied, failures also delete the partial
                        // output file so that no half-built APK is left behind.
                        if (!updateResult) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            FileUtil.deleteFilePath(filePath);
                            taskResult.setMessage(StringDecoder.decode((Object) ""));
                            return taskResult;
                        }
                        //写入用户配置文件
                        String UserDataPath = curFolder + File.separator + channelFile;
                        // A blank channelFile falls back to the same default name that
                        // loadChannels uses.
                        if (StringUtils2.isBlankString(channelFile, true)){
                            UserDataPath = curFolder + File.separator + ".channel";
                        }

                        //写入渠道文件
                        String data = "{\"name\":\"" + name + "\",\"value\":\"" + value + "";

                        // getBytes uses the platform default charset; the third argument, (4&3) !=
                        // 0, is false.
                        FileUtil.writeBytes(data.getBytes(), new File(UserDataPath), (4&3) != 0);
                        // 将渠道文件写到apk
                        boolean updateResult2 = HttpClient.addEntry(filePath,
                                UserDataPath, TaskAab.decodeString(""));
                        if (!updateResult2) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            FileUtil.deleteFilePath(filePath);
                            taskResult.setMessage(StringDecoder.decode((Object) ""));
                            return taskResult;
                        }
                        // The temp folder is removed only on the checked paths; the catch below
                        // leaves it in place.
                        FileUtil.deleteDirectoryPath(curFolder);
                        // 3>>1 is 1, so success becomes true.
                        taskResult.setSuccess(3>>1 != 0);
                        return taskResult;
                    } catch (Exception e) {
                        Log.errorWithTags(e);
                        // The message holds the stack trace frames only, and fileName is reset to
                        // the outputFolder argument.
                        taskResult.setMessage(Arrays.toString(e.getStackTrace()));
                        taskResult.setFileName(outputFileName);
                        return taskResult;
                    }
                }

                {
                    // apkPath, the archive that entries are read from and copied, is taken from
                    // taskFolder; channelPath, reported in the result, is taken from apkFile.
                    this.channelPath = apkFile;
                    this.apkPath = taskFolder;
                    this.filePath = outputPath;
                    this.value = extVar;
                    this.outputFileName = outputFolder;
                    this.name = nameVar;
                    this.extraName = "";
                    this.extraValue = "";
                    this.code = Integer.parseInt(nameVal);
                    this.channelFile = extVal;
                }
            }
            Anon task = new Anon();
            return task.execute();
        } else {
            // Same steps as the branch above; only the field values differ.
            class Anon {
                private String channelPath;
                private String outputFileName;
                private String filePath;
                private String extraName;
                private String name;
                private String value;
                private String extraValue;
                private String apkPath;
                private int code;
                private String channelFile;

                public TaskResult execute() {

                    // TaskResult starts with taskCode unchanged and success false.
                    TaskResult taskResult = new TaskResult(channelPath, code);
                    try {
                        taskResult.setFileName(new File(filePath).getName());
                        String curFolder = new File(filePath).getParent()
                                + File.separator + Thread.currentThread().getId() + File.separator;
                        // 创建修改渠道需临时目录
                        if (!new File(curFolder).exists() && !new File(curFolder).mkdirs()) {
                            taskResult.setMessage(String.format(TaskAab.decodeString(""), curFolder));
                            return taskResult;
                        }
                        //获取渠道文件
                        String channelUnzipFolder;
                        if (StringUtils2.isBlank(channelUnzipFolder = HttpClient.extractEntry(apkPath, "", curFolder, 3>>2 != 0))) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            taskResult.setMessage(StringDecoder.decode((Object) ""));
                            return taskResult;
                        }
                        // 修改渠道
                        ManifestRewriter manifest = new ManifestRewriter();
                        boolean flag = manifest.patchFile(channelUnzipFolder, name.trim(), value.trim());
                        if (!flag) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            taskResult.setMessage(TaskAab.decodeString(""));
                            return taskResult;
                        }
                        // 修改额外渠道
                        manifest.patchFile(channelUnzipFolder, extraName.trim(), extraValue.trim());

                        // 拷贝并重命名文件
                        FileUtil.copyPath(apkPath, filePath, TransferMode.FILE);
                        // 删除原有AndroidManifest.xml
                        HttpClient.removeEntry(filePath,"AndroidManifest.xml");
                        // 将渠道文件写到apk
                        boolean updateResult = HttpClient.addEntry(filePath,
                                channelUnzipFolder, "");
                        if (!updateResult) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            FileUtil.deleteFilePath(filePath);
                            taskResult.setMessage(StringDecoder.decode((Object) ""));
                            return taskResult;
                        }
                        //写入用户配置文件
                        String UserDataPath = curFolder + File.separator + channelFile;
                        if (StringUtils2.isBlankString(channelFile, true)){
                            UserDataPath = curFolder + File.separator + ".channel";
                        }

                        //写入渠道文件
                        String data = "{\"name\":\"" + name + "\",\"value\":\"" + value + "";

                        FileUtil.writeBytes(data.getBytes(), new File(UserDataPath), (4&3) != 0);
                        // 将渠道文件写到apk
                        boolean updateResult2 = HttpClient.addEntry(filePath,
                                UserDataPath, TaskAab.decodeString(""));
                        if (!updateResult2) {
                            FileUtil.deleteDirectoryPath(curFolder);
                            FileUtil.deleteFilePath(filePath);
                            taskResult.setMessage(StringDecoder.decode((Object) ""));
                            return taskResult;
                        }
                        FileUtil.deleteDirectoryPath(curFolder);
                        taskResult.setSuccess(3>>1 != 0);
                        return taskResult;
                    } catch (Exception e) {
                        Log.errorWithTags(e);
                        taskResult.setMessage(Arrays.toString(e.getStackTrace()));
                        taskResult.setFileName(outputFileName);
                        return taskResult;
                    }
                }

                {
                    this.channelPath = apkFile;
                    this.apkPath = taskFolder;
                    this.filePath = outputPath;
                    // Here the fields come straight from the arguments, so the channel name,
                    // value, code and data file name are used as given, without splitting.
                    this.value = extra;
                    this.outputFileName = outputFolder;
                    this.name = channelName;
                    this.extraName = "";
                    this.extraValue = "";
                    this.code = taskCode;
                    this.channelFile = fileContent;
                }
            }
            Anon task = new Anon();
            return task.execute();
        }
    }
    /**
     * True only when the placeholder occurs exactly once and is neither the first nor the last
     * character.
     */
    private boolean hasSingleSeparator(String source) {
        int startIndex;
        // 5^4 is 1, so in a five-character string the single placeholder must sit at index 1, 2 or
        // 3.
        return (startIndex = source.indexOf(placeholder)) > 0 &&
                startIndex < source.length() - (5^-(-4)) &&
                startIndex == source.lastIndexOf(placeholder);
    }
}
