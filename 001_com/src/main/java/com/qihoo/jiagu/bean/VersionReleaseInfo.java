/*
 * Holds one release's details read from JSON, with aliases on the setters accepting snake_case
 * keys and Lombok supplying the other accessors. Unknown keys are ignored.
 */
package com.qihoo.jiagu.bean;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionReleaseInfo {
    private String subjectId;

    private String createdTime;

    private String version;

    private String subVersion;

    private ArrayList<String> detailList;

    @JsonAlias("subject_id")
    public void setSubjectId(String val) {
        subjectId = val;
    }

    @JsonAlias("created_time")
    public void setCreatedTime(String val) {
        createdTime = val;
    }

    @JsonAlias("sub_version")
    public void setSubVersion(String val) {
        subVersion = val;
    }

    /**
     * The array under "details" or "detailList" is bound into this list, which stays null when
     * neither key appears.
     */
    @JsonAlias("details")
    public void setDetailList(ArrayList<String> val) {
        detailList = val;
    }

    // XORs the characters from the end backwards, alternating between two keys.
    public static String decodeString(Object encoded) {
        // A non-String argument throws ClassCastException here, and null throws on length().
        String input = (String) encoded;
        int length = input.length();
        char[] chars = new char[length];
        int firstKey = 119;
        int secondKey = 74;
        // Keys alternate starting from the last character. For length 3, positions 2 and 0 use
        // firstKey and position 1 uses secondKey, so running the result through again restores the
        // input.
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

    public static String decode(String s) {
        return s;
    }
}
