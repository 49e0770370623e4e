/*
 * Collection and string helpers: a character XOR decoder, list merging with optional
 * de-duplication, null and empty checks, and a regex splitter. allNull, anyNull and
 * isEmptyCollection each call the private nullCheck with a mode number, and isEmpty and
 * isEmptyList pass through to isEmptyCollection, so a change to nullCheck affects all five.
 * splitByRegex also relies on isEmptyCollection to choose its fallback.
 */
package com.qihoo.jiagu.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

public class ListUtils {

    /**
     * decode a string: from the end, chars are alternately xored with two fixed values
     */
    public static String decode(Object encoded) {
        // A non-String argument throws ClassCastException, and null throws NullPointerException on
        // length().
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        // Works from the last index down in pairs: the last char is XORed with 50 and the one
        // before it with 61, alternating. For length 3 the indexes get 2→50, 1→61, 0→50; the break
        // stops the loop after an odd-length string's first char.
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 50);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 61);
            index--;
        }
        return new String(chars);
    }

    public static ArrayList<String> mergeLists(ArrayList<String> destList, ArrayList<String> fromList, boolean filter) {
        // destList is changed in place, whatever filter is.
        CollectionUtils.addAll(destList, fromList);
        // Example: dest [a,b] and from [b,c] make destList [a,b,b,c]; filtering returns a new list
        // [a,b,c] that keeps first-seen order, while destList still holds the duplicate.
        if (filter) {
            return new ArrayList<>(destList.stream()
                    .distinct()
                    .toList());
        }
        return destList;
    }

    /**
     * check whether collection is empty or all elements are null
     */
    public static boolean allNull(Collection<?> collection) {
        return nullCheck(collection, 1);
    }

    /**
     * check whether collection is empty or any element is null
     */
    public static boolean anyNull(Collection<?> collection) {
        return nullCheck(collection, 2);
    }

    /**
     * check whether collection is null or empty
     */
    public static boolean isEmptyCollection(Collection<?> collection) {
        return nullCheck(collection, 0);
    }

    /**
     * null check implemention
     */
    private static boolean nullCheck(Collection<?> list, int layer) {
       // Null or empty gives true in every mode, so allNull and anyNull both report true for an
       // empty collection.
       if (list == null || list.isEmpty()) {
            return true;
        }
        // Mode 1 needs every element null and mode 2 needs at least one. Any other mode, such as
        // the 0 from isEmptyCollection, gives false, which leaves a plain null-or-empty test.
        return switch (layer) {
            case 1 -> list.stream().allMatch(Objects::isNull);
            case 2 -> list.stream().anyMatch(Objects::isNull);
            default -> false;
        };
    }

    /**
     * Split string by regex
     */
    public static String[] splitByRegex(String src, String regex) {
        // The pattern is compiled on each call. A bad regex throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(src);

        List<String> list = new ArrayList<>();
        int lastIndex = 0;
        // Each match closes one piece, running from the previous match end to this match start.
        // Empty pieces from adjacent or leading matches are kept, so "a,,b" split on "," gives [a,
        // "", b].
        while (matcher.find()) {
            list.add(src.substring(lastIndex, matcher.start()));
            lastIndex = matcher.end();
        }
        // The remainder is added only when it is not empty, so "a," gives [a].
        if (lastIndex < src.length()) {
            list.add(src.substring(lastIndex));
        }

        // The list is empty only when src is empty and the pattern finds nothing. String.split
        // then returns a single empty string.
        if (isEmptyCollection(list)) {
            return src.split(regex);
        }

        return list.toArray(new String[0]);
    }

    public static String decodeString(String s) {
        // Returns its argument unchanged.
        return s;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return isEmptyCollection(collection);
    }

    public static boolean isEmptyList(Collection<?> collection) {
        return isEmptyCollection(collection);
    }
}
