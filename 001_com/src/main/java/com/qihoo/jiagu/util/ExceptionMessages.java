/*
 * Shortens exception text into a brief summary. summarize(Throwable) takes the cause's message, or
 * the throwable's own toString when there is no cause. It passes that text to summarize(String),
 * which checks it against a chain of substring markers and regular expressions. The first hit
 * returns a fixed text or a captured group. Unmatched messages fall back to the text before a
 * separator, and all markers, patterns and replies come from StringCipher.unmask and
 * TextCipher.decode at runtime.
 */
package com.qihoo.jiagu.util;

import com.torsara.core.strings.StringCipher;
import com.torsara.core.text.TextCipher;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExceptionMessages {

    /**
     * 取异常原因（无原因时取异常本身）的信息并缩短
     */
    public static String summarize(Throwable e) {
        Throwable cause = e.getCause();
        String message = cause == null ? e.toString() : cause.getMessage();
        if (StringUtils2.isBlank(message)) {
            return "";
        }

        return summarize(message);
    }

    /**
     * 按已知的异常特征提取简短说明，否则取分隔符前的第一段
     */
    public static String summarize(String message) {
        // Blank input skips every check and goes straight to the split fallback.
        if (!StringUtils2.isBlankString(message, true)) {
            if (message.contains(StringCipher.unmask(""))) {
                return TextCipher.decode("");
            }

            if (message.contains(StringCipher.unmask(""))) {
                return TextCipher.decode("");
            }

            // When this marker is present, the else branch is skipped even if the regex finds
            // nothing, leaving only the split fallback.
            if (message.contains(StringCipher.unmask(""))) {
                Pattern errorName = Pattern.compile(TextCipher.decode(""));
                Matcher matcher = errorName.matcher(message);
                if (matcher.find()){
                    // Returns the first capture group of the first match.
                    return "" + matcher.group(1);
                }
            } else {
                if (message.contains(StringCipher.unmask(""))) {
                    return TextCipher.decode("");
                }

                // Only messages containing at least one keyword reach the last two checks.
                if (Arrays.stream(keywords).anyMatch(message::contains)) {
                    if (message.contains(StringCipher.unmask(""))) {
                        return TextCipher.decode("");
                    }

                    Pattern errorName = Pattern.compile(StringCipher.unmask(""));
                    Matcher matcher = errorName.matcher(message);
                    if (matcher.find()){
                        return TextCipher.decode("");
                    }
                }
            }
        }

        try {
            // split takes a regex and drops trailing empty strings. A message that consists only
            // of separator matches gives an empty array, so [0] throws and the catch returns the
            // whole message.
            return message.split(StringCipher.unmask(""))[0];
        } catch (Exception ignore) {
            return message;
        }
    }

    /**
     * Nineteen marker entries, built once when the class loads, before any summarize call can read
     * them.
     */
    private static final String[] keywords = {
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode(""),
            StringCipher.unmask(""),
            TextCipher.decode("")
    };

}
