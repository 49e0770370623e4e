/*
 * String helpers: blank and equality tests, list membership, a URL check, regex checks, wildcard
 * matching, escape unescaping and a character XOR decoder. Most regex methods get their pattern at
 * call time from CrashReport.xorDecode or BaseConfigLoader.decodeText, so their results depend on
 * what those decoders return, and the pattern is recompiled on every call. isBlankString underlies
 * isBlank, isEmpty and matchStrings, and through matchStrings also the all/any wrappers and their
 * aliases. matchesRegex, matchesPattern, matchesRegexAlt, isFullyMatching, isValidInput and
 * extractGroups catch regex errors and log them, while containsMatch, matchesWholeRegex,
 * hasContentAfterRemoval and measureLength let them propagate.
 */
package com.qihoo.jiagu.util;

import com.torsara.config.loader.BaseConfigLoader;
import com.qihoo.jiagu.crash.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.core5.http.URIScheme;

public class StringUtils2 {

    /**
     * 解码字符串：从末尾开始，字符交替与两个固定值异或
     */
    public static String decode(Object encoded) {
        // Works from the end: the last char is XORed with 111, the one before it with 12,
        // alternating down to index 0.
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 111);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 12);
            index--;
        }
        return new String(chars);
    }

    /**
     * 检查字符串是否为空或仅包含空白字符
     */
    public static boolean isBlankString(String str, boolean hasValue) {
        // null counts as blank. trim strips chars up to U+0020 at both ends, so " \t" is blank.
        if (str == null) {
            return true;
        }
        return str.trim().isEmpty();
    }

    /**
     * 比较两个字符串是否相同
     */
    public static boolean equalsNullSafe(String str1, String str2) {
        // Either side null gives false, including both null, which differs from Objects.equals.
        if (str1 == null || str2 == null) {
            return false;
        }
        return str1.equals(str2);
    }

    /**
     * 比较两个字符串是否相同，忽略大小写
     */
    public static boolean isSameIgnoreCase(String str1, String str2) {
        if (str1 == null || str2 == null) {
            return false;
        }
        return str1.equalsIgnoreCase(str2);
    }

    /**
     * 检查字符串是否在列表中
     */
    public static boolean containsExact(String str, List<String> list) {
        // A null or empty list gives false. Null items never match because equalsNullSafe rejects
        // null.
        if (str == null || list == null || list.isEmpty()) {
            return false;
        }
        for (String item : list) {
            if (equalsNullSafe(str, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查字符串是否在列表中，忽略大小写
     */
    public static boolean containsIgnoreCase(String str, List<String> list) {
        // Same membership scan as containsExact, but compares with equalsIgnoreCase.
        if (str == null || list == null || list.isEmpty()) {
            return false;
        }
        for (String item : list) {
            if (isSameIgnoreCase(str, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查字符串是否为URL
     */
    public static boolean isHttpUrl(String str) {
        // 检查字符串是否以http或https开头
        if (!str.toLowerCase().startsWith(URIScheme.HTTP + "") && !str.toLowerCase().startsWith(URIScheme.HTTPS + "")) {
            // The prefix test lowercases str first, so a null str throws NullPointerException
            // before the try block.
            return false;
        }

        try {
            // A string that parses but has no host gives false. A syntax error is logged and also
            // gives false.
            URI uri = new URI(str);
            return uri.getHost() != null;
        } catch (URISyntaxException e) {
            Log.errorWithTags(e);
            return false;
        }
    }

    /**
     * 检验用户输入
     */
    public static boolean isValidInput(String input) {
        // 输入为空则认为校验失败
        if (isBlankString(input, true)) {
            // Blank input is rejected before any pattern is built.
            return false;
        }
        String pattern = CrashReport.xorDecode("");
        String strRegx = BaseConfigLoader.decodeText("");
        try {
            // Input is rejected if the first pattern finds anything. Otherwise it passes only if
            // the second pattern finds a match somewhere: find, not matches, so a partial hit is
            // enough. Any exception gives false.
            Pattern patternInvalid = Pattern.compile(strRegx);
            if (patternInvalid.matcher(input).find()) {
                return false;
            }

            Pattern valid = Pattern.compile(pattern);
            Matcher matcher = valid.matcher(input);
            return matcher.find();
        } catch (Exception e) {
            Log.error("" + e.toString());
            // Handle regex compilation errors
            return false;
        }
    }

    /**
     * 检查字符串中是否能找到正则表达式的匹配
     */
    public static boolean containsMatch(String str) {
        // There is no try block: a bad pattern throws PatternSyntaxException to the caller.
        return Pattern.compile(CrashReport.xorDecode("")).matcher(str).find();
    }

    /**
     * 检查字符串数组中的字符串是否为空；allMatch为true时要求全部为空，否则任意一个为空即可。
     *
     * @return 数组为null或长度为0时返回 true
     */
    public static boolean matchStrings(boolean emptyCheck, boolean allMatch, String... strings) {
        // A null or empty array gives true whatever allMatch is.
        if (strings == null || strings.length == 0) {
            return true;
        }
        // With allMatch, every entry must be blank; otherwise one blank entry is enough. Example:
        // ("a", " ") gives false for all and true for any.
        if (allMatch) {
            return Arrays.stream(strings)
                    .allMatch(s -> isBlankString(s, emptyCheck));
        }
        return Arrays.stream(strings)
                .anyMatch(s -> isBlankString(s, emptyCheck));
    }

    /**
     * 检查字符串数组中的字符串是否为空字符串
     */
    public static boolean allBlank(String... strings) {
        return matchStrings(false, true, strings);
    }

    /**
     * 检查字符串数组中的字符串是否任意匹配为空
     */
    public static boolean anyBlank(String... strings) {
        return matchStrings(false, false, strings);
    }

    /**
     * 检查字符串数组中的字符串是否为空字符串或仅包含空白字符
     */
    public static boolean allEmpty(String... strings) {
        return matchStrings(true, true, strings);
    }

    /**
     * 检查字符串数组中的字符串是否任意匹配为空或仅包含空白字符
     */
    public static boolean anyEmpty(String... strings) {
        return matchStrings(true, false, strings);
    }

    // 判断是否为空或者空字符
    public static boolean isBlank(String str) {
        return isBlankString(str, false);
    }

    /**
     * 判断字符串是否完全匹配正则表达式
     */
    public static boolean matchesRegex(String str) {
        // isMatch stays false when compiling or matching throws, and the error is logged.
        boolean isMatch = false;
        try {
            String regex = CrashReport.xorDecode("");

            // 创建一个正则表达式模式
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(str);

            // matches() needs the whole string to match, unlike find() in containsMatch.
            isMatch = matcher.matches();
        } catch (Exception e) {
            Log.error("" + e.toString());
            // Handle regex compilation errors
        }
        return isMatch;
    }

    /**
     * 判断字符串是否完全匹配正则表达式
     */
    public static boolean matchesWholeRegex(String str) {
        return Pattern.compile(BaseConfigLoader.decodeText("")).matcher(str).matches();
    }

    public static boolean matchesWholeRegex(String str, String regex) {
        // Uses the caller's regex, compiled anew each call, with no exception handling.
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * 移除所有正则匹配的内容后，判断是否还有剩余字符
     */
    public static boolean hasContentAfterRemoval(String str) {
        CrashReport.xorDecode("");
        // Deletes every match and returns true if any character is left. An empty str gives false.
        if (!str.replaceAll(BaseConfigLoader.decodeText(""), "").isEmpty()) {
            return true;
        }
        return false;
    }

    // 判断字符串是否完全匹配正则表达式
    public static boolean matchesPattern(String str) {
        boolean isMatch = false;
        try {
            String regex = BaseConfigLoader.decodeText("");

            // 创建一个正则表达式模式
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(str);

            isMatch = matcher.matches();
        } catch (Exception e) {
            Log.error("" + e.toString());
            // Handle regex compilation errors
        }
        return isMatch;
    }

    // 判断字符串是否完全匹配正则表达式
    public static boolean matchesRegexAlt(String str) {
        boolean isMatch = false;
        try {
            String regex = CrashReport.xorDecode("");

            // 创建一个正则表达式模式
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(str);

            isMatch = matcher.matches();
        } catch (Exception e) {
            Log.error("" + e.toString());
            // Handle regex compilation errors
        }
        return isMatch;
    }

    // 判断字符串是否完全匹配正则表达式
    public static boolean isFullyMatching(String str) {
        boolean isMatch = false;
        try {
            String regex = BaseConfigLoader.decodeText("");

            // 创建一个正则表达式模式
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(str);

            isMatch = matcher.matches();
        } catch (Exception e) {
            Log.error("" + e.toString());
            // Handle regex compilation errors
        }
        return isMatch;
    }


    /**
     * 返回字符串长度加上匹配器描述文本的长度
     */
    public static int measureLength(String str) {
        String regEx = CrashReport.xorDecode("");
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        // Matcher's toString describes the pattern, the region and the last match. The sum
        // therefore depends on the pattern text, not only on the characters of str.
        return str.length() + matcher.toString().length();
    }

    /**
     * 统计字符串编码后的字节长度
     */
    public static int byteLength(String str) {
        int length = 0;
        try {
            // The bytes come from the named charset. An unsupported name is logged and gives 0.
            length = str.getBytes("").length;
        } catch (UnsupportedEncodingException e) {
            Log.error("" + e.toString());
        }
        return length;
    }

    /**
     * 检查字符串是否包含给定字符集中的任意一个字符
     */
    public static boolean containsAnyChar(String str, int layer) {
        // layer 2 uses the BaseConfigLoader character set and any other layer uses the CrashReport
        // set. The method returns true at the first set character found in str, and an empty set
        // gives false.
        String matchText = CrashReport.xorDecode("");
        if (layer == 2) {
            matchText = BaseConfigLoader.decodeText("");
        }
        char[] matchTextChars = matchText.toCharArray();

        for (int i = 0; i < matchTextChars.length; i++) {
            if (str.contains(Character.valueOf(matchTextChars[i]).toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提取正则表达式匹配的内容
     */
    public static String extractGroups(String str) {
        StringBuilder result = new StringBuilder();

        String regex = CrashReport.xorDecode("");

        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(str);
            // Each whole match is trimmed and the pieces are joined with no separator, so matches
            // " ab" and "c " give "abc".
            while (matcher.find()) {
                String group = matcher.group(0);
                result.append(group.trim());
            }
        } catch (Exception e) {
            Log.error("" + e.toString());
            // Handle regex compilation errors
        }
        // 没有匹配内容时返回原字符串
        if (isBlank(result.toString())) {
            result.append(str);
        }
        return result.toString();
    }

    /**
     * 通配符匹配，'*' 匹配任意长度的字符
     */
    public static boolean matchesWildcard(String str, String regex) {
        // Only '*' is special and matches any run, including an empty one. i walks str and j walks
        // the pattern. startIndex holds the most recent '*' and match holds the str position that
        // star currently reaches.
        int i = 0;
        int j = 0;
        int startIndex = -1;
        int match = -1;
        while (i < str.length()) {
            // The literal compare comes first, so a '*' in str matches a '*' in the pattern as an
            // ordinary character.
            if (j < regex.length() && (regex.charAt(j) == str.charAt(i))) {
                i++;
                j++;
            } else {
                // A star is recorded as first matching nothing.
                if (j < regex.length() && regex.charAt(j) == 42) {
                    startIndex = j;
                    j++;
                    match = i;
                } else {
                    if (startIndex == -1) {
                        return false;
                    }
                    // On a mismatch after a star, the star takes one more char and the pattern
                    // resumes just after it. Trace for "abc" against "a*c": a=a; the star is
                    // recorded at b; b≠c, so the star takes b; c=c; the pattern is used up, giving
                    // true.
                    j = startIndex + 1;
                    match++;
                    i = match;
                }
            }
        }

        // Trailing stars can match nothing, so "ab" against "ab**" is true.
        while (j < regex.length() && regex.charAt(j) == 42) {
            j++;
        }

        return j == regex.length();
    }

    /**
     * 还原字符串中的转义字符
     */
    public static String unescapeString(String str) {
        int len = str.length();
        StringBuilder outputStr = new StringBuilder(len);
        for (int i = 0; i < len; ) // 外部程序控制后移
        {
            char aChar = str.charAt(i++);
            if (aChar == 92) {
                aChar = str.charAt(i++);

                if (aChar == 117) {
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        aChar = str.charAt(i++);
                        switch (aChar) {
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57: {
                                // Each hex digit shifts the value left by four bits: "0041" goes
                                // 0, 0, 4, 0x41, which is 'A'.
                                value = (value << 4) + aChar - 48;
                                break;
                            }
                            case 97:
                            case 98:
                            case 99:
                            case 100:
                            case 101:
                            case 102: {
                                value = (value << 4) + 10 + aChar - 97;
                                break;
                            }
                            case 65:
                            case 66:
                            case 67:
                            case 68:
                            case 69:
                            case 70: {
                                value = (value << 4) + 10 + aChar - 65;
                                break;
                            }
                            default: {
                                throw new IllegalArgumentException(BaseConfigLoader.decodeText(""));
                            }
                        }
                    }
                    // Four hex digits fit in 16 bits, so the cast loses nothing.
                    outputStr.append((char) value);
                } else {
                    if (aChar == 116) {
                        aChar = 9;
                    } else {
                        if (aChar == 114) {
                            aChar = 13;
                        } else {
                            if (aChar == 110) {
                                aChar = 10;
                            } else if (aChar == 102) {
                                aChar = 12;
                            }
                        }
                    }
                    outputStr.append(aChar);
                }
            } else {
                outputStr.append(aChar);
            }
        }
        return outputStr.toString();
    }

    public static String decodeString(String s) {
        // Returns its argument unchanged.
        return s;
    }

    public static boolean isEmpty(String str, boolean hasValue) {
        return isBlankString(str, hasValue);
    }

    public static boolean isEqual(String str1, String str2) {
        return equalsNullSafe(str1, str2);
    }

    public static boolean hasEmpty(String... strings) {
        return anyEmpty(strings);
    }

    public static boolean isAnyEmpty(String... strings) {
        return anyEmpty(strings);
    }

    public static boolean allNotEmpty(String... strings) {
        // True only when no entry is blank. A null or empty array gives false, because anyEmpty
        // returns true for it.
        return !anyEmpty(strings);
    }

    public static boolean containsSpecialChars(String str, int layer) {
        // Passes layer straight through: 2 picks the second character set.
        return containsAnyChar(str, layer);
    }
}
