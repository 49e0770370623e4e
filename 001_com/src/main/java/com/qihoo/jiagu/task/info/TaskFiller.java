/*
 * Fills TaskTiny and TaskH5 records for an uploaded file. buildFileInfoMap computes every per-file
 * value once: name, path, extension, formatted size, file MD5, submission time, the last package
 * from AppState and a SHA-256 task id. Each fill method reads those values back under decoded
 * keys, copies them onto the task and overwrites qid with a fresh AppState.getLastPackage(). It
 * then picks a target name from the numeric type.
 */
package com.qihoo.jiagu.task.info;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.task.keys.KeyStrings;

import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class TaskFiller {
    /**
     * fileLength is unboxed for buildFileInfoMap, so a null value throws NullPointerException. A
     * null tiny is replaced by a new TaskTiny before its path is read.
     */
    public static TaskTiny fillTaskTiny(TaskTiny tiny, int type, Long fileLength) {
        TaskTiny task = tiny == null ? new TaskTiny() : tiny;
        HashMap info = buildFileInfoMap(task.getFilePath(), fileLength);
        // Each get returns null unless its decoded key equals the key the value was stored under
        // in buildFileInfoMap.
        String fileName = (String) info.get(KeyStrings.unscramble(""));
        String qid = (String) info.get("");
        String path = (String) info.get(StringDecoder.decodeString((Object) ""));
        String submitDate = (String) info.get(KeyStrings.unscramble(""));
        String fileType = (String) info.get(StringDecoder.decodeString((Object) ""));
        String fileSize = (String) info.get(KeyStrings.unscramble(""));
        String fileMd5 = (String) info.get(StringDecoder.decodeString((Object) ""));
        String taskId = (String) info.get(KeyStrings.unscramble(""));
        String tinyType = StringDecoder.decodeString((Object) "");
        String currentQid = AppState.getLastPackage();
        task.setFileName(fileName);
        task.setQid(qid);
        task.setFilePath(path);
        task.setSubmitDate(submitDate);
        task.setFileType(fileType);
        task.setFileSize(fileSize);
        task.setFileMd5(fileMd5);
        task.setTaskId(taskId);
        task.setTinyType(tinyType);
        // Overwrites the qid set two lines earlier; the later read of AppState wins.
        task.setQid(currentQid);
        switch (type) {
            case 1:
                // The condition is constant, so the body runs once: case 1 just sets the target
                // name and returns.
                while (true) {
                    if (0 == 0) {
                        task.setTargetName(KeyStrings.unscramble(""));
                        return task;
                    }
                }
            case 2:
                task.setTargetName(StringDecoder.decodeString((Object) ""));
                return task;
        }
        // Types other than 1 and 2 leave targetName as it was.
        return task;
    }

    private static HashMap<String, String> buildFileInfoMap(String filePath, long fileLength) {
        HashMap info = new HashMap();
        // FilenameUtils splits on both slash styles, e.g. "up/game.zip" gives name "game.zip" here
        // and extension "zip" below.
        info.put(KeyStrings.unscramble(""), FilenameUtils.getName(filePath));
        info.put("", AppState.getLastPackage());
        info.put(StringDecoder.decodeString((Object) ""), filePath);
        info.put(KeyStrings.unscramble(""), DateUtils.formatNow());
        info.put(StringDecoder.decodeString((Object) ""), FilenameUtils.getExtension(filePath));
        info.put(KeyStrings.unscramble(""), FileUtil.formatSize(fileLength));
        info.put(StringDecoder.decodeString((Object) ""), Md5Util.getFileMd5(filePath));
        // Reads the MD5 and the submission time back out of the map, so the puts on the lines
        // above must run first. The id is the SHA-256 of MD5, last package and time, and changes
        // with every submission.
        info.put(KeyStrings.unscramble(""), Md5Util.getStringSha256Hex("" + (String) info.get(StringDecoder.decodeString((Object) "")) + AppState.getLastPackage() + (String) info.get(KeyStrings.unscramble(""))));
        return info;
    }

    // Decodes a string by XOR-ing its characters from the end with two alternating keys.
    public static String decode(Object input) {
        // Worked out, keyOne is (6<<3) ^ 1 = 49, and keyTwo is (6<<4) ^ (7<<1) = 96 ^ 14 = 110.
        int keyOne = (-(-3) ^ -(-5)) << -(-3) ^ (2 ^ 3);

        char[] charArray = ((String) input).toCharArray();

        // Starts at the last index, since 5 >> 2 is 1. Characters alternate keyOne, keyTwo from
        // the end, working on a copy of the input.
        int i = charArray.length - (5 >> 2);
        int keyTwo = (-(-3) ^ -(-5)) << -(-4) ^ (1 ^ 3 ^ -(-5)) << -(-1);
        while (i >= 0) {
            charArray[i] = (char) (charArray[i--] ^ keyOne);
            if (i >= 0) {
                charArray[i] = (char) (charArray[i--] ^ keyTwo);
            } else {
                break;
            }
        }
        return new String(charArray);
    }

    /**
     * Same flow as fillTaskTiny, but with type values 3 to 7 and an H5 type instead of a tiny
     * type.
     */
    public static TaskH5 fillTaskH5(TaskH5 h5, int type, Long fileLength) {
        TaskH5 task = h5 == null ? new TaskH5() : h5;
        HashMap info = buildFileInfoMap(task.getFilePath(), fileLength);
        String fileName = (String) info.get(StringDecoder.decodeString((Object) ""));
        String qid = (String) info.get("");
        String path = (String) info.get(KeyStrings.unscramble(""));
        String submitDate = (String) info.get(StringDecoder.decodeString((Object) ""));
        String fileType = (String) info.get(KeyStrings.unscramble(""));
        String fileSize = (String) info.get(StringDecoder.decodeString((Object) ""));
        String fileMd5 = (String) info.get(KeyStrings.unscramble(""));
        String taskId = (String) info.get(StringDecoder.decodeString((Object) ""));
        String h5Type = KeyStrings.unscramble("");
        String currentQid = AppState.getLastPackage();
        task.setFileName(fileName);
        task.setQid(qid);
        task.setFilePath(path);
        task.setSubmitDate(submitDate);
        task.setFileType(fileType);
        task.setFileSize(fileSize);
        task.setFileMd5(fileMd5);
        task.setTaskId(taskId);
        task.setH5Type(h5Type);
        task.setQid(currentQid);
        switch (type) {
            case 3:
                // The constant condition makes this a single pass that sets the target name and
                // returns.
                while (true) {
                    if (0 == 0) {
                        task.setTargetName(StringDecoder.decodeString((Object) ""));
                        return task;
                    }
                }
            case 4:
                task.setTargetName(KeyStrings.unscramble(""));
                return task;
            case 5:
                task.setTargetName(StringDecoder.decodeString((Object) ""));
                return task;
            case 6:
                task.setTargetName(KeyStrings.unscramble(""));
                return task;
            case 7:
                task.setTargetName(StringDecoder.decodeString((Object) ""));
                return task;
        }
        // Types outside 3 to 7 leave targetName unchanged.
        return task;
    }
}
