/*
 * Persistent row of the log_ios table keyed by tid with content and qid columns, plus a static
 * character decoder whose two XOR keys alternate by position from the end of the string.
 */
package com.qihoo.jiagu.db.entity;

import com.ixlanix.core.verify.CertificateInfo;
import com.qihoo.jiagu.AppState;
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
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "log_ios")
public class LogIos {

    @Id
    @Column(nullable = false)
    @Getter
    private String tid;

    @Getter
    @Setter
    private String content;

    @Setter
    @Getter
    private String qid;


    /**
     * Only this constructor takes qid from AppState.getLastPackage(); the Lombok constructors
     * leave it unset or take it as given.
     */
    public LogIos(String tid, String content) {
        this.tid = tid;
        this.content = content;
        this.qid = AppState.getLastPackage();
    }

    public static String emptyString() {
        return CertificateInfo.decode((Object) "");
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public boolean validate() {
        return StringUtils2.allEmpty(new String[] {tid, content, qid});
    }

    // XOR-decodes the characters from the last one backwards, alternating two keys
    public static String decode(Object object) {
        // A non-String argument throws ClassCastException, null fails at length(), and an empty
        // string gives an empty result.
        String content = (String) object;
        int len = content.length();
        char[] cs = new char[len];
        int k = 18;
        int q = 61;
        // For a length-3 input, index 2 uses 61, index 1 uses 18 and index 0 uses 61 again;
        // running the method twice restores the input, since XOR with the same key undoes itself.
        int index = len - 1;
        while (index >= 0) {
            cs[index] = (char) (content.charAt(index--) ^ q);
            if (index < 0) {
                break;
            }
            cs[index] = (char) (content.charAt(index--) ^ k);
        }
        return new String(cs);
    }
}
