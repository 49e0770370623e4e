/*
 * Holds update details that Jackson reads from JSON, with Lombok generating the accessors and a
 * no-argument constructor. Unknown keys are skipped, and the string fields start empty rather than
 * null when a key is absent.
 */
package com.qihoo.jiagu.bean;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Update {
    private String v = "";

    private String remark = "";

    private String fileUrl = "";

    private String md5 = "";

    private String token = "";

    /**
     * 5 >> 3 evaluates to 0, so t defaults to zero.
     */
    private int t = 5 >> 3;

    /**
     * Lets the JSON key "file" fill fileUrl, as well as "fileUrl".
     */
    @JsonAlias("file")
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    // XORs the characters from the end backwards, alternating between two keys.
    public static String decodeString(Object encoded) {
        String input = (String) encoded;
        int length = input.length();
        char[] chars = new char[length];
        int firstKey = 19;
        int secondKey = 25;
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (input.charAt(index) ^ firstKey);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (input.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }
}
