/*
 * Decides whether the server advertises a release newer than the running build, and compares
 * segmented version strings by parsing each segment as a long. getLatestRelease appends any
 * sub-version to the server version, then returns the release only when compareVersion ranks the
 * running version lower. checkCounter waits on LaunchFrame.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.bean.VersionReleaseInfo;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.network.parser.VersionCheckParser;
import com.qihoo.jiagu.ui2.LaunchFrame;

import java.util.concurrent.atomic.AtomicInteger;

public class VersionUtil {

    /**
     * 获得版本生成信息
     *
     * @return 版本生成信息
     */
    public static VersionReleaseInfo getLatestRelease() {
        VersionCheckParser versionCheckParser = ParserFactory.createVersionCheckParser();

        // A missing parser and missing release info both return null, the same result as "no newer
        // release".
        if (versionCheckParser == null) {
            return null;
        }

        VersionReleaseInfo versionReleaseInfo = versionCheckParser.getVersionReleaseInfo();

        if (versionReleaseInfo == null) {
            return null;
        }

        // 获得对应的服务器版本
        String retVersion = versionReleaseInfo.getVersion();

        // 如果有特殊字符串
        if (!StringUtils2.isBlank(versionReleaseInfo.getSubVersion())) {
            retVersion = retVersion + "" + versionReleaseInfo.getSubVersion();
        }

        // Only -1 counts as newer; equal (0), older server (1) and unparseable (-2) all return
        // null.
        if (compareVersion(RuntimeInfo.suffixedPath, retVersion) == -1) {
            return versionReleaseInfo;
        }

        return null;
    }

    public static boolean checkCounter(AtomicInteger c) {
        LaunchFrame.runAndAwait(c);

        // Returns false whatever the counter holds, once runAndAwait has returned.
        return false;
    }

    /**
     * 比较 version1 和 version2
     * if version1 > version2 return 1
     * if version1 < version2 return -1
     * if a segment is not a number return -2
     * else return 0
     */
    public static int compareVersion(String version1, String version2) {

        // Identical strings return 0 before parsing, even when non-numeric; a null version1
        // throws, because only NumberFormatException is caught.
        if (version1.equals(version2)) {
            return 0;
        }

        try {
            // Each side is split by its own decoded pattern.
            String[] vals1 = version1.split(ConfigAab.decode(""));
            String[] vals2 = version2.split(DateUtils.unscramble(""));

            int i = 0;

            // 只比较两者共有的段数
            int min = Math.min(vals1.length, vals2.length);

            long diff = 0;

            // Stops at the first common segment that differs, leaving that difference in diff; for
            // segments [1,10] and [1,9], index 0 gives 0 and index 1 gives 1, so the result is 1.
            while (i < min && (diff = Long.parseLong(vals1[i]) - Long.parseLong(vals2[i])) == 0) {
                i++;
            }

            if (diff != 0L) {
                // 大于就 1，小于就 -1
                return diff > 0 ? 1 : -1;
            }

            // When all common segments match, the remaining ones decide: for [1,2] and [1,2,0,1],
            // vals1 has nothing left, vals2 has 0 and then 1, so -1; for [1,2,0] and [1,2] the
            // result is 0.
            for (int j = i; j < vals1.length; j++) {

                if (Long.parseLong(vals1[j]) > 0) {
                    return 1;
                }
            }

            for (int j = i; j < vals2.length; j++) {

                if (Long.parseLong(vals2[j]) > 0) {
                    return -1;
                }
            }

            return 0;
        } catch (NumberFormatException e) {
            Log.warn("" + e.toString());

            return -2;
        }
    }

    public static String xorDecode(Object e) {
        String data = (String) e;

        char[] key_result = new char[data.length()];

        // Same backward scheme as LanguageUtil.xorDecode with other keys: the last char XORs with
        // 94, the one before it with 87, alternating leftwards.
        final int key0 = 94, key1 = 87, result_size = data.length();

        int index = result_size - 1;

        while (index >= 0) {

            key_result[index] = (char) (data.charAt(index--) ^ key0);

            if (index < 0) {
                break;
            }

            key_result[index] = (char) (data.charAt(index--) ^ key1);

        }

        return new String(key_result);

    }
}
