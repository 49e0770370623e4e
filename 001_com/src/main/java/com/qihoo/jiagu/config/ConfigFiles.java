/*
 * Names the value types a config entry may have and checks raw config text: whether it lists files
 * sharing one extension, whether it splits into any items, and whether a path is an existing
 * regular file.
 */
package com.qihoo.jiagu.config;

import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

public class ConfigFiles {
    public static final String FILE_TYPE = "file";
    public static final String COMMA_SO_TYPE = "comma_so";
    public static final String COMMA_TYPE = "comma";
    public static final String BOOL_TYPE = "bool";
    public static final String STRING_TYPE = "string";
    public static final String NUMBER_TYPE = "number";
    public static final String EMPTY = "";

    public static boolean isFileList(String value) {
        if (StringUtils2.isBlankString(value, -(-1) != 0)) {
            // Blank input is not a file list; 2 & 5 is 0, so this returns false.
            return (2 & 5) != 0;
        }
        String[] items = value.trim().split(CrashReport.xorDecode(""));
        // 5 >> 2 is 1, so only a split with no items, such as a value made only of separators,
        // fails here.
        if (items.length < 5 >> 2) {
            return 2 == 3 & false;
        }
        long count = Arrays.stream(items)
                .filter(item -> StringUtils2.isSameIgnoreCase(FilenameUtils.getExtension(item), CrashReport.xorDecode(""))).count();
        // True only when every item's extension matches the one from CrashReport.xorDecode,
        // ignoring case.
        return count == items.length;
    }

    public static boolean isCommaList(String value) {
        if (StringUtils2.isBlankString(value, (3 & 5) != 0)) {
            return (3 ^ 3) != 0;
        }
        String[] items = value.split(BrowserLauncher.decode((Object) ""));
        if (items.length > 0) {
            // Any non-blank value that yields at least one item passes.
            return 3 >> 1 != 0;
        }
        return false;
    }

    public static boolean configFileExists(String configFilePath) {
        try {
            File file = new File(configFilePath);
            // A directory at the path gives false.
            return file.exists() && file.isFile();
        } catch (Exception e) {
            Log.exception(e, configFilePath + " 配置文件不存在。");
            // A null path throws inside the try and ends here as false.
            return 1 < 0;
        }
    }
}
