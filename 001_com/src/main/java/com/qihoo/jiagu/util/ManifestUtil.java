/*
 * Reads attributes from manifests and compares version strings. getManifestVersion parses a
 * manifest file under a directory named by a system property, while getJarManifestValue reads the
 * manifest embedded in a given jar; both return null when the file can't be read or has no main
 * attributes.
 */
package com.qihoo.jiagu.util;

import com.base.lib.codec.StringDecoder2;
import com.qihoo.jiagu.db.entity.TaskApk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ManifestUtil {
    /**
     * Logs the value of one main attribute and returns another; an IOException is logged and leads
     * to null.
     */
    public static String getManifestVersion() {
        Manifest manifest = null;
        try {
            String userDir = System.getProperty(StringDecoder2.decode(""));
            String manifestPath = userDir + File.separator + "";

            FileInputStream inputStream = new FileInputStream(new File(manifestPath));
            manifest = new Manifest(inputStream);

        } catch (IOException e) {
            Log.error(e.toString());
        }

        if(manifest != null) {
            Attributes attributes = manifest.getMainAttributes();
            if(attributes != null) {
                Log.infoCaller(attributes.getValue(TaskApk.decodeString("")), new Object[0]);
                return attributes.getValue(StringDecoder2.decode(""));
            }
        }
        return null;
    }

    public static boolean isVersionNewer(String currentVersion, String latestVersion) {
        // Arguments are swapped into compareVersion, so the result is true only when latestVersion
        // sorts strictly after currentVersion; equal versions give false.
        return VersionUtil.compareVersion(latestVersion, currentVersion) > 0;
    }

    /**
     * The jar is closed right after getManifest; any IOException returns null.
     */
    public static String getJarManifestValue(String jarPath) {
        Manifest manifest;
        try {
            JarFile jarFile = new JarFile(jarPath);
            manifest = jarFile.getManifest();
            jarFile.close();
        } catch (IOException e) {
            return null;
        }

        if(manifest != null) {
            Attributes attributes = manifest.getMainAttributes();
            if(attributes != null) {
                String keyName = TaskApk.decodeString("");
                return attributes.getValue(keyName);
            }
        }
        return null;
    }
}
