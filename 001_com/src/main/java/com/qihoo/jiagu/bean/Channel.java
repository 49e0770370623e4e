/*
 * Jackson-bound response holding a code, message, data and channel string, with Lombok generating
 * accessors; unknown JSON keys are skipped and absent fields keep 0 or empty.
 */
package com.qihoo.jiagu.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel {
    private int code = 0;
    private String msg = "";
    private String data = "";
    private String channel = "";

    // Decodes a string from the end, XOR-ing characters alternately with two keys.
    public static String unscramble(Object input) {
        String str = (String) input;
        char[] out = new char[str.length()];
        int key = 4 << 4;
        int mask = 1 << 3;

        for (int i = str.length() - 1; i >= 0; i--) {
            out[i] = (char) (str.charAt(i--) ^ key);
            if (i < 0) break;
            out[i] = (char) (str.charAt(i) ^ mask);
        }
        return new String(out);
    }
}
