/*
 * Maps one row of the config_harmony table, keyed by qid, and keeps its func_flag column encrypted
 * with AesCipher under the HARMONY product key seed. The one-argument setter and getter store and
 * return that ciphertext. The two-argument forms let a caller decrypt on the way in or read the
 * plain text back. Two static helpers work only on their arguments.
 */
package com.qihoo.jiagu.db.entity;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.AesCipher;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "config_harmony")
@NoArgsConstructor
@AllArgsConstructor
public class ConfigHarmony {
    @Id
    @Column(name = "qid", nullable = false)
    private String qid;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "func_flag")
    private String funcFlag;

    @Column(name = "pn")
    private String pn;

    /**
     * Lombok does not generate a setter for funcFlag because this one exists, so assigning through
     * the plain setter always encrypts.
     */
    public void setFuncFlag(String funcFlag) {
        setFuncFlag(funcFlag, false);
    }

    public void setFuncFlag(String funcFlag, boolean isDecrypt) {
        if (StringUtils2.isBlankString(funcFlag, true)) {
            this.funcFlag = "";
        } else {
            // The seed is set through a static call that the other config entities also make with
            // their own product seeds, so it is set again before every cipher call.
            AesCipher.setKeySeed(ProductType.HARMONY.getKeySeed());
            if (!isDecrypt) {
                funcFlag = AesCipher.encrypt(funcFlag);
            } else {
                funcFlag = AesCipher.decrypt(funcFlag);
            }

            // A null result from the cipher is stored as an empty string, so this method never
            // leaves funcFlag null.
            this.funcFlag = funcFlag == null ? "" : funcFlag;
        }
    }

    public String getFuncFlag() {
        return getFuncFlag(false);
    }

    public String getFuncFlag(boolean isDecrypted) {
        // With isDecrypted false the stored text comes back unchanged, and that can be null for a
        // row loaded with a null column.
        if (!isDecrypted || StringUtils2.isBlankString(this.funcFlag, true)) {
            return this.funcFlag;
        }
        AesCipher.setKeySeed(ProductType.HARMONY.getKeySeed());
        return AesCipher.decrypt(this.funcFlag);
    }

    public static String getRegistrationInfo() {
        return UserRegistrationInfo.decode("");
    }

    /**
     * XORs the characters from the end of the string, alternating the keys 12 and 16.
     */
    public static String xorDecode(Object content) {
        // A non-String argument throws ClassCastException, and null throws NullPointerException at
        // toCharArray. For a four-character input, indexes 3 and 1 use key 12 and indexes 2 and 0
        // use key 16. Because XOR undoes itself, applying the method twice returns the input. An
        // empty input skips the loop and yields an empty string.
        String str = (String) content;
        char[] charArray = str.toCharArray();
        int m = charArray.length - 1;
        int code1 = 12;
        int code2 = 16;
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
}
