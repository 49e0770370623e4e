/*
 * JPA entity for the mul_apk table keyed by id, with Lombok generating every getter and setter and
 * both constructors; camelCase fields map to snake_case columns through @Column names, and a
 * static decoder XORs characters with two alternating keys.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.desktop.BrowserLauncher;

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
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "mul_apk")
public class MulApk {

    @Id
    @Column(nullable = false)
    private String id;

    @Column(name = "submit_date")
    private String submitDate;

    @Column(name = "apk_id")
    private String apkId;

    @Column(name = "channel_id")
    private String channelID;

    /**
     * Boxed Integer, so a row with no status reads as null rather than 0.
     */
    private Integer status;

    private String name;

    @Column(name = "qid")
    private String qid;

    public static String emptyString() {
        return BrowserLauncher.decode((Object) "");
    }

    // XOR-decodes the characters from the last one backwards, alternating two keys
    public static String decode(Object object) {
        String content = (String) object;
        int len = content.length();
        char[] cs = new char[len];
        int k = 57;
        int q = 15;
        // For a length-4 input, indices 3 and 1 are XORed with 15 and indices 2 and 0 with 57.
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
