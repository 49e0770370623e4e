/*
 * Static string store built from two maps and a name set. storedValues keeps the first value
 * written for each key, valueMap keeps the latest, and both return an empty string rather than
 * null for a missing key. versionCodes comes from List.of and cannot be modified.
 */
package com.velverex;

import com.qihoo.jiagu.util.StringUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SettingsStore {
    public static final String VERSION = "1.2.0";
    public static final List<Integer> versionCodes = List.of(4000, 4010, 401000, 420000, 422000, 423000, 424000, 425000, 426000, 431000);
    public static final HashMap<String, String> storedValues = new HashMap<>();
    public static final HashSet<String> nameSet = new HashSet<>();
    private static final HashMap<String, String> valueMap = new HashMap<>();

    public static String lookupValue(String key) {
        // A blank key returns an empty string without a map lookup.
        return StringUtils2.isBlank(key) ? "" : valueMap.getOrDefault(key, "");
    }

    public static String getStoredValue(String key) {
        return storedValues.getOrDefault(key, "");
    }

    public static void storeIfAbsent(String key, String value) {
        // First write wins: storing a=1 and then a=2 leaves 1. Blank keys are skipped, but direct
        // puts on the public map bypass both checks.
        if (StringUtils2.isBlankString(key, true) || storedValues.containsKey(key)) {
            return;
        }
        storedValues.put(key, value);
    }

    public static void removeName(String name) {
        nameSet.remove(name);
    }

    public static void addName(String name) {
        nameSet.add(name);
    }

    public static void putValue(String key, String value) {
        if (StringUtils2.isBlank(key)) {
            return;
        }
        // Unlike storeIfAbsent, a later value overwrites an earlier one.
        valueMap.put(key, value);
    }
}
