/*
 * Parses and formats dates using pattern strings obtained at call time from InfoLoader.unscramble
 * and KeystoreManager.reveal. The format overloads all funnel into formatWith, which picks one of
 * two patterns by the fore flag and formats either an epoch-millisecond value or a Date in the
 * system default zone. Failures there yield an empty string, not an exception. isSameFormatted
 * compares two timestamps by their formatted text, and decode reverses an alternating
 * per-character XOR.
 */
package com.qihoo.jiagu.util;

import com.b.b.x.KeystoreManager;
import com.app.data.sync.info.InfoLoader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {
    public static Date parseDate(String dateStr) {
        // A new SimpleDateFormat per call keeps this non-thread-safe class from being shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(InfoLoader.unscramble(""));
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            // A parse failure is logged and reported to the caller as null.
            Log.error("" + e.toString());
        }
        return null;
    }

    /**
     * 格式化当前时间
     */
    public static String formatNow() {
        return formatMillis(System.currentTimeMillis());
    }

    /**
     * 格式化时间戳
     *
     * @param millis 毫秒数
     * @return 格式化的时间字符串
     */
    public static String formatMillis(long millis) {
        return formatMillis(millis, false);
    }

    /**
     * 格式化时间戳
     *
     * @param millis   毫秒数
     * @param fore 为 true 时使用另一种格式
     * @return 格式化的时间字符串
     */
    public static String formatMillis(long millis, boolean fore) {
        // A null Date tells formatWith to format millis instead.
        return formatWith(millis, null, fore);
    }

    /**
     * 格式化日期
     *
     * @param date 日期
     * @return 格式化时间字符串
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // fore false selects the KeystoreManager.reveal pattern.
        return formatDate(date, false);
    }

    public static String formatDate(Date date, boolean fore) {
        if (date == null) {
            return "";
        }
        // The 0 millis is ignored because date is non-null here.
        return formatWith(0, date, fore);
    }

    private static String formatWith(long millis, Date date, boolean fore) {
        DateTimeFormatter fmt = null;
        try {
            // withZone is needed because an Instant has no zone, and formatting date fields from
            // it would otherwise throw.
            fmt = DateTimeFormatter.ofPattern(fore ? InfoLoader.unscramble("") : KeystoreManager.reveal("")).withZone(ZoneId.systemDefault());
            if (date != null) {
                return fmt.format(date.toInstant());
            } else {
                return fmt.format(Instant.ofEpochMilli(millis));
            }
        } catch (Exception e) {
            // Any exception, such as an invalid pattern, is logged and turned into "".
            Log.exception(e, KeystoreManager.reveal(""));
        }
        return "";
    }

    public static boolean isSameFormatted(long millis1, long millis2) {
        SimpleDateFormat sdf = new SimpleDateFormat(KeystoreManager.reveal(""));
        Date d1 = new Date(millis1);
        Date d2 = new Date(millis2);
        // Equal only when both instants render to identical text in the default zone, so the
        // result depends on how fine the pattern is.
        return sdf.format(d1).equals(sdf.format(d2));
    }

    /**
     * 从末尾起按位置交替异或还原字符串
     */
    public static String decode(Object value) {
        // A non-String argument throws ClassCastException here.
        String text = (String) value;
        int spareKey = 103;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        // Walks backward from the last character, alternating the XOR key. For length 3, indexes
        // 2, 1 and 0 use 106, 7 and 106, so parity is counted from the end.
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 106);
            index--;
            // For odd lengths the index reaches -1 after a 106 step, and this break stops the loop
            // before it reads index -1.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 7);
            index--;
        }
        return new String(chars);
    }

    public static String unscramble(Object s) {
        // Returns its argument cast to String, unchanged.
        return (String) s;
    }
}
