/*
 * Reads the default locale to check its language code, and reverses a two-key XOR encoding applied
 * to strings.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;

import java.util.Locale;

public class LanguageUtil {

    public static boolean isSystemLanguageMatched() {
        try {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage().toLowerCase().trim();

            // This is a substring match on the lowercased, trimmed language code, not an equality
            // test; an exception while reading the locale is logged and the method falls through
            // to false.
            if (language.contains(LCUpload.decode(""))) {
                return true;
            }
        } catch (Exception ex) {

            Log.warn("Get system language setting failed: " + ex.toString()
                    + ". We will use Simplified Chinese.");

        }

        return false;
    }

    public static String xorDecode(Object e) {
        String data = (String) e;

        char[] key_result = new char[data.length()];

        // The input is walked from its last char backwards, XORing chars alternately with 59 and
        // 37, so the last char always uses 59; for a length-3 input, indexes 2 and 0 use 59 and
        // index 1 uses 37.
        final int key0 = 59, key1 = 37, result_size = data.length();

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
