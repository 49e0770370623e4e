/*
 * Holds a key and a value set by the all-arguments constructor that Lombok generates, and provides
 * a two-key character decoder.
 */
package com.qihoo.jiagu.channel;

import java.util.ArrayList;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class KeyValue {

    protected String key;
    protected String value;

    // 从末尾开始，两个密钥交替异或解码字符串
    public static String decode(Object input) {
        // A non-String argument throws ClassCastException; index length-1 always takes key 51, and
        // the key alternates with 37 going backwards.
        String text = (String) input;
        int mask = 37;
        char[] chars = new char[text.length()];
        for (int i = text.length() - 1; i >= 0; i--) {
            chars[i] = (char) (text.charAt(i) ^ 51);
            if (--i < 0)
                break;
            chars[i] = (char) (text.charAt(i) ^ (mask));
        }
        return new String(chars);
    }

    /**
     * Synchronized on the instance, so concurrent callers are serialized, even though the body
     * does nothing.
     */
    public synchronized void submit(String value, String taskFolder, ArrayList<TaskResult> taskFlags) {
        // 空实现
    }
}
