/*
 * JPA entity for table asdk_name_info that holds an id, a qid, an SDK name and a save date as
 * strings, with Lombok generating the accessors and the no-argument and four-argument
 * constructors. The three-argument constructor fills in the save date, and isComplete checks all
 * four fields together. The static helpers read no entity state.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.bean.Channel;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Table(name = "asdk_name_info")
@Entity
@AllArgsConstructor
@NoArgsConstructor
public class AsdkNameInfo {

    /**
     * Primary key in a non-nullable column, so id must be set before the entity is persisted.
     */
    @Id
    @Column(nullable = false)
    @Setter
    @Getter
    private String id;

    @Column(name = "qid")
    @Getter
    @Setter
    private String qid;

    @Column(name = "sdk_name")
    @Getter
    @Setter
    private String sdkName;

    @Column(name = "save_date")
    @Setter
    @Getter
    private String saveDate;

    /**
     * Delegates to the Lombok all-arguments constructor, whose parameters follow field order (id,
     * qid, sdkName, saveDate), and passes an empty save date instead of null.
     */
    public AsdkNameInfo(String id, String qid, String sdkName) {

        this(id, qid, sdkName, "");

    }

    /**
     * The array includes saveDate, so one unset field of the four decides the result through
     * StringUtils2.allNotEmpty.
     */
    public boolean isComplete() {
        return StringUtils2.allNotEmpty(new String[] {id, qid, sdkName, saveDate});
    }

    /**
     * Delegates to Channel.unscramble with a fixed argument and does not touch any instance.
     */
    public static String getChannel() {
        return Channel.unscramble("");
    }

    // Reverses the XOR scrambling of a string, alternating two keys from the last character backwards
    public static String unscramble(Object encoded) {
        int spareKey = 110;
        String text = (String) encoded;
        // Keys are assigned by distance from the end: for a three-character input, index 2 is
        // XORed with 102, index 1 with 59 and index 0 with 102 again.
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 102);
            index--;
            // The break stops odd-length input after its last single character, so charAt is never
            // called with -1. A zero-length input skips the loop entirely. A null or non-String
            // argument fails at the cast or at length().
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 59);
            index--;
        }
        return new String(chars);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }
}
