/*
 * Maps one row of log_h5, keyed by tid, with content and qid. The two-argument constructor takes
 * qid from AppState.getLastPackage(). The static helpers are an XOR transform, an identity decode,
 * and getDefaultValue, which forwards an empty string to IosTaskFiller.decode.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.task.info.IosTaskFiller;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "log_h5")
public class LogH5 {
    @Id
    @Column(nullable = false)
    private String tid;
    /**
     * These map to same-named columns by JPA default.
     */
    private String content;
    private String qid;


    public static String getDefaultValue() {
        return IosTaskFiller.decode("");
    }

    /**
     * XORs the characters from the end of the string, alternating the keys 88 and 41.
     */
    public static String xorDecode(Object content) {
        // A non-String argument fails with ClassCastException, and null with NullPointerException.
        // For a four-character input, indexes 3 and 1 use key 88 and indexes 2 and 0 use key 41.
        // Applying it twice restores the input, since XOR is its own inverse. An empty input
        // yields an empty string.
        String str = (String) content;
        char[] charArray = str.toCharArray();
        int m = charArray.length - 1;
        int code1 = 88;
        int code2 = 41;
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

    public LogH5(String tid, String content) {
        this.tid = tid;
        this.content = content;
        // qid is fixed from the application state at construction.
        this.qid = AppState.getLastPackage();
    }

    public boolean isComplete() {
        // Returns whatever StringUtils2.allEmpty reports for tid, content and qid.
        return StringUtils2.allEmpty(new String[]{tid, content, qid});
    }

    /**
     * Identity: returns the argument as given, including null.
     */
    public static String decode(String s) {
        return s;
    }
}
