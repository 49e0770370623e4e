/*
 * Fills HarmonyOS task records (TaskHarmony and TaskHarmonyNext) with submission metadata, then
 * passes each filled record to HarmonySign.applyHarmonySign. Both fill methods call
 * buildUploadInfo, which collects everything into one string map: date, AppState values, a status,
 * two values parsed from an HttpClient response, the file name, formatted size, MD5 and a hashed
 * task id. The fill methods then copy map entries into the task's setters. The boolean argument of
 * buildUploadInfo selects the plugin prefixes and is true only for the Next variant.
 */
package com.qihoo.jiagu.task.info;

import com.melrovo.core.sign.model.SigningData;
import com.fasterxml.jackson.databind.JsonNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.cert.HarmonySign;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class TaskFiller2 {
    public TaskFiller2() {
    }

    /**
     * Passes false to buildUploadInfo, so the non-plugin prefixes are used. The task goes in the
     * TaskHarmony slot of applyHarmonySign with null for the Next slot. currentTime reaches
     * FileUtil.formatSize unchanged.
     */
    public static TaskHarmony fillHarmony(TaskHarmony task, long currentTime) {
        if (task == null) {
            task = new TaskHarmony();
        }

        HashMap<String, String> info = buildUploadInfo(task.getFilePath(), currentTime, task.getFileMd5(), false);
        // Each setter reads the map entry keyed by the decoder call beside it. If buildUploadInfo
        // stored nothing under that key, for example because the network step failed, the setter
        // receives null.
        task.setFilePath((String)info.get(SigningData.unscramble("")));
        task.setSubmitDate((String)info.get(TaskAab.decodeString("")));
        task.setUserName((String)info.get(SigningData.unscramble("")));
        task.setStatus((String)info.get(TaskAab.decodeString("")));
        task.setVersion((String)info.get(SigningData.unscramble("")));
        task.setPackageName((String)info.get(TaskAab.decodeString("")));
        task.setFileName((String)info.get(SigningData.unscramble("")));
        task.setFileSize((String)info.get(TaskAab.decodeString("")));
        task.setFileMd5((String)info.get(SigningData.unscramble("")));
        task.setTaskId((String)info.get(TaskAab.decodeString("")));
        HarmonySign.applyHarmonySign(task.getFilePath(), task, null);
        return task;
    }

    /**
     * Starts from a map seeded with empty-string defaults. Map.replace changes a value only when
     * its key is already present, so parsing never adds entries. Any exception is logged and the
     * defaults are returned, so this method does not throw.
     */
    private static HashMap<String, Object> parseResponse(InputStream input) {
        HashMap<String, Object> result = new HashMap<String, Object>() {
            {
                this.put(HttpResponseHolder.decodeString(""), "");
                this.put(ConfigAndroidSdk.decodeString(""), "");
            }
        };

        try {
            JsonMapper mapper = new JsonMapper();
            JsonNode rootNode = mapper.readTree(input);
            // JsonNode.get returns null for an absent field, so a missing level throws on the next
            // get and falls through to the catch with the defaults intact.
            JsonNode dataNode = rootNode.get(TaskAab.decodeString(""));
            dataNode = dataNode.get(SigningData.unscramble(""));
            String dataCode = dataNode.get(TaskAab.decodeString("")).asText("");
            if (!StringUtils2.isBlank(dataCode))
                result.replace(SigningData.unscramble(""), dataCode);

            String zeroDate = dataNode.get(TaskAab.decodeString("")).get(SigningData.unscramble("")).asText("");
            if (!StringUtils2.isBlank(zeroDate))
                result.replace(TaskAab.decodeString(""), zeroDate);
        } catch (Exception e) {
            Log.exception(e, SigningData.unscramble(""));
        }

        return result;
    }

    /**
     * The network and parsing steps share one try block. If opening the stream throws, the two
     * response-derived entries are never written, but the entries after the block are still
     * filled.
     */
    private static HashMap<String, String> buildUploadInfo(String filePath, long currentTime, String fileMd5, boolean isPlugin) {
        HashMap<String, String> signInfo = new HashMap();
        signInfo.put(SigningData.unscramble(""), filePath);
        signInfo.put(TaskAab.decodeString(""), DateUtils.formatNow());
        signInfo.put(SigningData.unscramble(""), AppState.getPackageName());
        signInfo.put("", AppState.getLastPackage());
        signInfo.put(TaskAab.decodeString(""), SigningData.unscramble(""));
        File file = new File(filePath);

        try {
            String uploadFile = filePath;
            // Combines a prefix chosen by isPlugin with a hash of the path string, not the file
            // contents. The same fragment is the directory deleted after the stream is closed.
            String pathFragment = (isPlugin ? TaskAab.decodeString("") : SigningData.unscramble("")) + Md5Util.getStringSha256Hex(uploadFile) + "";
            InputStream inputStream = HttpClient.openFile(uploadFile, TaskAab.decodeString(""), pathFragment);

            HashMap<String, Object> data = parseResponse(inputStream);
            signInfo.put(SigningData.unscramble(""), (String)data.get(TaskAab.decodeString("")));
            signInfo.put(SigningData.unscramble(""), (String)data.get(TaskAab.decodeString("")));

            inputStream.close();
            FileUtil.deleteDirectoryPath(pathFragment);
        } catch (Exception e) {
            Log.exception(e, isPlugin ? SigningData.unscramble("") : TaskAab.decodeString(""));
        }

        signInfo.put(SigningData.unscramble(""), file.getName());
        signInfo.put(TaskAab.decodeString(""), FileUtil.formatSize(currentTime));
        // An MD5 already on the task is reused. The file is read and hashed only when that value
        // is empty.
        if (StringUtils2.allEmpty(new String[]{fileMd5})) {
            fileMd5 = Md5Util.getFileMd5(filePath);
        }

        signInfo.put(SigningData.unscramble(""), fileMd5);
        // Hashes a prefix chosen by isPlugin, the MD5, the last package and a value read back from
        // signInfo, so that entry must already have been put above.
        signInfo.put(TaskAab.decodeString(""), Md5Util.getStringSha256Hex((isPlugin ? SigningData.unscramble("") : TaskAab.decodeString("")) + fileMd5 + AppState.getLastPackage() + (String)signInfo.get(SigningData.unscramble(""))));
        return signInfo;
    }

    /**
     * 填充 HarmonyOS Next 任务信息
     *
     * @param task        HarmonyOS Next 任务对象
     * @param currentTime 文件大小
     * @return 填充后的任务对象
     */
    public static TaskHarmonyNext fillHarmonyNext(TaskHarmonyNext task, long currentTime) {
        if (task == null) {
            task = new TaskHarmonyNext();
        }

        // Passing true switches the path fragment, log text and task id prefix to their plugin
        // forms, so the Next variant gets different ids from fillHarmony for the same file.
        HashMap<String, String> info = buildUploadInfo(task.getFilePath(), currentTime, task.getFileMd5(), true);
        task.setFilePath((String) info.get(SigningData.unscramble("")));
        task.setSubmitDate((String) info.get(TaskAab.decodeString("")));
        task.setUserName((String) info.get(SigningData.unscramble("")));
        task.setStatus((String) info.get(TaskAab.decodeString("")));
        task.setVersion((String) info.get(SigningData.unscramble("")));
        task.setPackageName((String) info.get(TaskAab.decodeString("")));
        task.setFileName((String) info.get(SigningData.unscramble("")));
        task.setFileSize((String) info.get(TaskAab.decodeString("")));
        task.setFileMd5((String) info.get(SigningData.unscramble("")));
        task.setTaskId((String) info.get(TaskAab.decodeString("")));
        HarmonySign.applyHarmonySign(task.getFilePath(), null, task);
        return task;
    }
}
