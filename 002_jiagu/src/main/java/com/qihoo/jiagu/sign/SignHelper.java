/*
 * Resolves platform tool paths from os.name and java.home and caches each in a static field on
 * first request. The public getters are synchronized on the class, so resolving and caching happen
 * under one lock. Zipalign comes from the lib directory, while keytool and jarsigner come from
 * java.home.
 */
package com.qihoo.jiagu.sign;

import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.LogUtils;

import java.io.File;

public class SignHelper {
    /**
     * Stays null until resolved; if a Windows search returns null, the field stays null and the
     * next call resolves again.
     */
    private static String jarSigner = null;
    private static String keyTool = null;
    private static String zipAlign = null;

    /**
     * A cached value is returned directly; otherwise the private resolver fills the cache and
     * returns the same value.
     */
    public synchronized static String getJarSigner() {
        if (jarSigner != null) {
            return jarSigner;
        }

        return getJarSignerPath();
    }

    public synchronized static String getKeyTool() {
        if (keyTool != null) {
            return keyTool;
        }

        return getKeyToolPath();
    }

    public synchronized static String getZipAlign() {
        if (zipAlign != null) {
            return zipAlign;
        }

        return getZipAlignPath();
    }

    private static String getZipAlignPath() {
        String sOs = System.getProperty("os.name", "");

        if (sOs.startsWith("Mac OS")) {
            zipAlign = "lib/zipalign_mac";
        } else if (sOs.startsWith("Windows")) {
            zipAlign = "lib/zipalign.exe";
        } else {
            // Any os.name not starting with Mac OS or Windows, including the empty default,
            // selects the Linux binary.
            zipAlign = "lib/zipalign_linux";
        }
        return zipAlign;
    }

    private static String getKeyToolPath() {
        String sJavaHome = System.getProperty("java.home", "");
        String sOs = System.getProperty("os.name", "");

        if (sOs.startsWith("Mac OS")) {
            // java.home is the JDK root holding bin/keytool (Java 9 and later).
            keyTool = sJavaHome + "/bin/keytool";
        } else if (sOs.startsWith("Windows")) {
            // On Windows the search starts at java.home's parent, so a java.home of ...\jdk\jre
            // searches under ...\jdk.
            keyTool = FileUtil.findDirFile(new File(sJavaHome).getParent(),
                    "keytool.exe");
        } else {
            keyTool = sJavaHome + "/bin/keytool";
        }
        LogUtils.d("keyTool: " + keyTool);
        return keyTool;
    }

    private static String getJarSignerPath() {
        String sJavaHome = System.getProperty("java.home", "");
        String sOs = System.getProperty("os.name", "");

        if (sOs.startsWith("Mac OS")) {
            // Mac and other non-Windows systems use the same bin/jarsigner under java.home.
            jarSigner = sJavaHome + "/bin/jarsigner";
        } else if (sOs.startsWith("Windows")) {
            jarSigner = FileUtil.findDirFile(new File(sJavaHome).getParent(),
                    "jarsigner.exe");
        } else {
            jarSigner = sJavaHome + "/bin/jarsigner";
        }
        return jarSigner;
    }
}
