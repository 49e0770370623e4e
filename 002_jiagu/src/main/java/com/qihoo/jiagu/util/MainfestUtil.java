/*
 * Reads the Specification-Version attribute from the manifest of jiagu.jar in the working
 * directory, and compares two version strings as floating-point numbers to decide whether an
 * update is needed.
 */
package com.qihoo.jiagu.util;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class MainfestUtil {
    public static String getJarVersion(String inputFile) {
        String version = "";
        JarFile jarfile = null;
        Manifest manifest = null;
        Attributes att = null;
        try {
            // The jar path is fixed; an empty string is returned when the jar cannot be opened,
            // and the jar is closed in finally.
            jarfile = new JarFile("jiagu.jar");
            manifest = jarfile.getManifest();
            att = manifest.getMainAttributes();
            if (att != null) {
                version = att.getValue("Specification-Version");
            } else {
                version = "";
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (jarfile != null) {
                try {
                    jarfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return version;
    }

    public static boolean isNeedUpdate(String srcVersion, String dstVersion) {
        // Both strings must parse as floats, otherwise NumberFormatException propagates; true only
        // when dst is strictly greater, so "2.0" to "2.1" gives true and equal versions give
        // false.
        Float  floatSrc =  Float.parseFloat(srcVersion);
        Float  floatDst =  Float.parseFloat(dstVersion);
        if ( floatDst > floatSrc ) {
            return true;
        } else {
            return false;
        }
    }
}
