/*
 * Reads and writes settings in the java.util.prefs user tree. General keys live under the node
 * "system". Last-used paths live under a node named by the caller's hook, always with the key
 * "lastPath". Every access catches any exception and logs it with Log.errorWithTags, so a failed
 * write is silent and a failed read returns null. An absent key returns the empty default instead.
 */
package com.qihoo.jiagu.util;

import com.base.lib.codec.StringDecoder2;
import com.qihoo.jiagu.config.GlobalConfig;

import java.io.File;
import java.util.prefs.Preferences;

public class PreferencesUtil {

    private static final String systemNode = "system";
    private static final String lastPathKey = "lastPath";
    public static final String emptyValue = "";
    public static final String updaterKey = "updatersa";
    public static final String nextPopupKey = "nextPopup";
    public static final String placeholderValue = "";


    /**
     * 解码字符串：从末尾开始，字符交替与两个固定值异或
     */
    public static String decode(Object encoded) {
        // Works from the end: the last char is XORed with 9, the one before it with 115,
        // alternating down to index 0. The break handles odd lengths.
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 9);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 115);
            index--;
        }
        return new String(chars);
    }

    /**
     * check whether key's value is empty or equals the decoded placeholder
     */
    public static boolean isStoredEmpty(String key) {
        // value stays null when the preferences lookup throws. StringUtils2.isBlank treats null as
        // blank, so a failure counts as empty.
        String value = null;
        try {
            Preferences prefs = Preferences.userRoot().node(systemNode);
            value = prefs.get(key, emptyValue);
        } catch (Exception e) {
            Log.errorWithTags(e);
        }
        if (StringUtils2.isBlank(value)) {
            return true;
        } else if (value.equals(StringDecoder2.decode((Object) placeholderValue))) {
            return true;
        }
        return false;
    }

    public static File getLastDirectory(String hook) {
        String lastPath = null;
        try {
            // The hook names the node, so each caller keeps its own remembered path.
            Preferences prefs = Preferences.userRoot().node(hook);
            lastPath = prefs.get(lastPathKey, emptyValue);
        } catch (Exception e) {
            Log.errorWithTags(e);
        }
        if (!StringUtils2.isBlank(lastPath)) {
            // An existing directory is returned as it is. An existing file yields its parent, so
            // "/a/b.txt" gives "/a". A path that no longer exists falls through to
            // GlobalConfig.APP_DIR.
            File file = new File(lastPath);
            if (file != null && file.exists()) {
                if(file.isDirectory()){
                    return file;
                }else {
                    return file.getParentFile();
                }
            }
        }
        return new File(GlobalConfig.APP_DIR);
    }

    public static void putLastPath(String hook, String path) {
        try {
            Preferences prefs = Preferences.userRoot().node(hook);
            // Preferences.put throws on a null path; the exception is caught and only logged.
            prefs.put(lastPathKey, path);
        } catch (Exception e) {
            Log.errorWithTags(e);
        }
    }

    public static void putString(String key, String value) {
        try {
            Preferences prefs = Preferences.userRoot().node(systemNode);
            prefs.put(key, value);
        } catch (Exception e) {
            Log.errorWithTags(e);
        }
    }

    public static void putBoolean(String key, boolean value) {
        try {
            Preferences prefs = Preferences.userRoot().node(systemNode);
            // Stored as the text "true" or "false". There is no boolean getter here, so read it
            // back with getString.
            prefs.put(key, Boolean.toString(value));
        } catch (Exception e) {
            Log.errorWithTags(e);
        }
    }

    public static String getString(String key) {
        String value = null;
        try {
            Preferences prefs = Preferences.userRoot().node(systemNode);
            // Returns "" for an absent key, and null only when preferences access throws.
            value = prefs.get(key, emptyValue);
        } catch (Exception e) {
            Log.errorWithTags(e);
        }
        return value;
    }
}
