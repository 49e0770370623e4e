/*
 * Result of one channel build task: its path, output file name, message, code and success flag.
 * Lombok generates getters, setters and a constructor taking all fields in declaration order.
 */
package com.qihoo.jiagu.channel;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class TaskResult {

    private String path;

    private String fileName;

    private String message;

    private int code;

    private boolean success;

    public TaskResult(String path, int code) {
        // (3&4) is 0, so a new result starts with success false and an empty file name and
        // message.
        this(path, "", "", code, (3&4) != 0);
    }

    // 从末尾开始，两个密钥交替异或解码字符串
    public static String decode(Object input) {
        // A non-String argument throws ClassCastException; index length-1 always takes key 40, and
        // the key alternates with 44 going backwards.
        String text = (String) input;
        int mask = 44;
        char[] chars = new char[text.length()];
        for (int i = text.length() - 1; i >= 0; i--) {
            chars[i] = (char) (text.charAt(i) ^ 40);
            if (--i < 0)
                break;
            chars[i] = (char) (text.charAt(i) ^ (mask));
        }
        return new String(chars);
    }
}
