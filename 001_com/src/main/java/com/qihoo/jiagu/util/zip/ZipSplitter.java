package com.qihoo.jiagu.util.zip;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

public class ZipSplitter {

    public static HashSet<String> splitTokens(String text, String lineSeparator, String itemSeparator) {
        LinkedHashSet<String> tokens = new LinkedHashSet<>();
        for (String line : split(text, lineSeparator)) {
            for (String item : split(line, itemSeparator)) {
                String token = item.trim();
                if (!token.isEmpty()) {
                    tokens.add(token);
                }
            }
        }
        return tokens;
    }

    private static List<String> split(String text, String separator) {
        if (text == null) {
            return List.of();
        }
        if (separator == null || separator.isEmpty()) {
            return List.of(text);
        }
        return Arrays.asList(text.split(Pattern.quote(separator)));
    }
}
