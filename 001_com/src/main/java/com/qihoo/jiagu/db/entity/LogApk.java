/*
 * Maps one row of log_apk, keyed by tid, with content and qid. The two-argument constructor takes
 * qid from AppState.getLastPackage(). The class also has static string helpers: a character-wise
 * XOR transform, an identity decode, and getDefaultValue, which forwards an empty string to
 * LiveCloudHttp.decode.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "log_apk")
public class LogApk {
    @Id
    @Column(nullable = false)
    private String tid;
    /**
     * Unannotated fields map to same-named columns under JPA defaults.
     */
    private String content;
    private String qid;

    public static String getDefaultValue() {
        return LiveCloudHttp.decode("");
    }

    /**
     * XORs the characters from the end of the string, alternating the keys 7 and 9.
     */
    public static String xorDecode(Object content) {
        // Non-String input throws ClassCastException, and null throws NullPointerException at
        // toCharArray. For a three-character input, indexes 2 and 0 use key 7 and index 1 uses key
        // 9. Since XOR undoes itself, applying it twice restores the input. An empty input yields
        // an empty string.
        String str = (String) content;
        char[] charArray = str.toCharArray();
        int m = charArray.length - 1;
        int code1 = 7;
        int code2 = 9;
        while (m >= 0) {
            charArray[m] = (char) (str.charAt(m--) ^ code1);
            if (m < 0) {
                break;
            } else {
                charArray[m] = (char) (str.charAt(m--) ^ code2);
            }
        }
        return new String(charArray);
    }

    public LogApk(String tid, String content) {
        this.tid = tid;
        this.content = content;
        // qid is captured from the application state at construction.
        this.qid = AppState.getLastPackage();
    }

    public boolean isComplete() {
        // Returns StringUtils2.allEmpty's verdict on the three fields.
        return StringUtils2.allEmpty(new String[]{tid, content, qid});
    }

    /**
     * Returns its argument unchanged, including null.
     */
    public static String decode(String s) {
        return s;
    }
}
