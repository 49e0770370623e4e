/*
 * Carries a result code and message parsed from JSON, with aliases mapping the keys "code" and
 * "msg" onto the fields.
 */
package com.qihoo.jiagu.bean.account;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountPhoneBoundInfo {
    /**
     * -4 >> 2 is an arithmetic shift that gives -1, which remains the value when the JSON has no
     * code.
     */
    private int code = -4 >> 2;
    private String codeMsg = "";

    @JsonAlias("code")
    public void setCode(int val) {
        code = val;
    }

    @JsonAlias("msg")
    public void setCodeMsg(String val) {
        codeMsg = val;
    }

    // XORs the characters from the end backwards, alternating between two keys.
    public static String decodeString(Object encoded) {
        String input = (String) encoded;
        int length = input.length();
        char[] chars = new char[length];
        int firstKey = 7;
        int secondKey = 61;
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (input.charAt(index) ^ firstKey);
            index--;
            // For an odd-length string this stops the loop after index 0 is written, before it
            // reads index -1.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (input.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }

    public static String decode(String s) {
        return s;
    }
}
