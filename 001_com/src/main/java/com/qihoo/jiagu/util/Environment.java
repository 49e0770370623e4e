/*
 * Holds static helpers that decode strings by a reversed two-key XOR, run an external check
 * through the path from ToolPaths.getBinDirPath and map its outcome to an int, clear a directory
 * under the app folder, and build a version-dependent string from a system property. The methods
 * share no state; each reads ToolPaths, Session or GlobalConfig at call time.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.SystemInfo;
import com.qihoo.jiagu.bean.states.ProtectState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.crash.util.DigestUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @file: Environment.java
 * @description: 环境工具类
 */
public class Environment {
    /**
     * Walks from the last char backwards, XOR-ing it with 13, the one before with 39, and so on;
     * e.g. "ab" gives 'b'^13 = 'o' and 'a'^39 = 'F', so "Fo". A non-String argument throws
     * ClassCastException.
     */
    public static String xorDecode(Object str) {
        // 从末尾开始，交替使用两个密钥异或
        int keyHigh = 13;
        int keyLow = 39;

        String inputStr = (String) str;

        int inputLen = inputStr.length();
        char[] result = new char[inputLen];

        int index = inputLen - 1;
        while (index >= 0) {
            char currentChar = inputStr.charAt(index--);
            // index was already decremented by the read, so index + 1 is the slot just read.
            result[index + 1] = (char) (currentChar ^ keyHigh);
            if (index < 0) {
                break;
            }
            char nextChar = inputStr.charAt(index--);
            result[index + 1] = (char) (nextChar ^ keyLow);
        }
        return new String(result);
    }

    /**
     * Returns 1 for a null runner result or a non-zero process exit, 0 or 1 from the match count
     * on exit 0, and 1 ^ 3 = 2 when anything throws.
     */
    public static int runEnvironmentCheck() {
        int exitCode = 1;

        try {
            String javaHomePath = ToolPaths.getBinDirPath();
            String firstArg = ProtectState.decodeXor("");
            String secondArg = DigestUtil.decode("");

            CommandResult result = CommandRunner.run(javaHomePath, firstArg, secondArg);

            if (result == null) {
                return exitCode;
            }

            String output = result.getOutput();

            if (result.getExitCode() == 0) {
                int occurrences = StringUtils.countMatches(output, "");
                // More than one match in the output counts as failure (1); zero or one match gives
                // 0.
                exitCode = (occurrences > 1) ? 1 : 0;
            } else {
                Log.error("" + output);
            }
        } catch (Exception e) {
            Log.error("" + e.toString());
            exitCode = 1 ^ 3;
        }

        return exitCode;
    }

    public static boolean initLog() {
        FileUtil.cleanDirectoryPath(GlobalConfig.APP_DIR + "");
        return true;
    }

    public static String getSystemPropertyValue() {
        String propertyName = DigestUtil.decode("");
        String propertyValue = System.getProperty(propertyName);

        String resultPrefix = "";
        // A string is built with an OS-specific suffix only when the property value compares lower
        // than the reference version; otherwise the initial value is returned.
        if (VersionUtil.compareVersion(propertyValue, "") < 0) {
            SystemInfo config = Session.getInstance().getConfig();
            boolean isWindows = config.isWindows();

            String suffix = isWindows
                    ? ProtectState.decodeXor("")
                    : DigestUtil.decode("");

            resultPrefix = "" + propertyValue + "" + suffix;
        }

        return resultPrefix;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
