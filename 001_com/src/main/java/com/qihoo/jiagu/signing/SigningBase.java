/*
 * Shared signing data (package name, file path, output path and debuggable flag) with Lombok
 * accessors and an all-args constructor, plus a static XOR string helper.
 */
package com.qihoo.jiagu.signing;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
public abstract class SigningBase {
    protected String packageName;
    protected String filePath;
    protected String outputPath;
    protected boolean debuggable;

    // Walks the characters from the end, XOR-ing them alternately with two keys
    public static String xorDecode(Object obj) {
        String text = (String) obj;
        int shift = -(-3);
        char[] chars = text.toCharArray();
        // (3 << 3) ^ (1 ^ 3 ^ 5) = 24 ^ 7 = 31, and 3 >> 1 = 1, so the last character gets XOR 31
        // and the one before it gets XOR 1.
        int firstKey = (shift << shift) ^ (1 ^ 3 ^ (-(-5)));
        int secondKey = 3 >> 1;
        int index = chars.length - (-(-1));
        while (index >= 0) {
            int next = index - 1;
            chars[index] = (char) (chars[index] ^ firstKey);
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (chars[next] ^ secondKey);
        }
        return new String(chars);
    }
}
