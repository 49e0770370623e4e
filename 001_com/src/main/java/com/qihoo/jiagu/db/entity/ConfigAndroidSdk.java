/*
 * JPA entity for table config_android_sdk that stores, per qid, a user name, pn and a
 * function-flag string. Setters pass non-blank flags through AesCipher after seeding it with the
 * key seed of ProductType.ANDROID_SDK, and a blank flag becomes an empty string without any cipher
 * call. The plain getter returns the stored text with null mapped to empty, while
 * getFuncFlag(true) decrypts the stored text with the same seed.
 */
package com.qihoo.jiagu.db.entity;

import com.app.migration.loader.ProductType;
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

@Entity
@Table(name = "config_android_sdk")
@AllArgsConstructor
@NoArgsConstructor
public class ConfigAndroidSdk {
    @Id
    @Column(name = "qid", nullable = false)
    @Setter
    @Getter
    private String qid;

    @Column(name = "user_name")
    @Getter
    @Setter
    private String userName;

    /**
     * Lombok skips this getter, because getFuncFlag() is written by hand.
     */
    @Column(name = "func_flag")
    @Getter
    private String funcFlag;

    @Column(name = "pn")
    @Setter
    @Getter
    private String pn;

    public void setFuncFlag(String funcFlag) {
        // Passes false, so the stored value is the output of AesCipher.encrypt.
        setFuncFlag(funcFlag, false);
    }

    public String getFuncFlag() {
        return getFuncFlag(false);
    }

    public String getFuncFlag(boolean decrypt) {
        if (decrypt && !StringUtils2.isBlankString(funcFlag, true)) {
            // Setting the seed immediately before decrypt matters because AesCipher keeps it
            // class-wide, and the other config entities set different product seeds.
            AesCipher.setKeySeed(ProductType.ANDROID_SDK.getKeySeed());
            return AesCipher.decrypt(funcFlag);
        }

        // The non-decrypt path maps null to an empty string, so getFuncFlag() never returns null.
        // The decrypt path returns whatever AesCipher.decrypt yields.
        return funcFlag == null ? "" : funcFlag;
    }

    public void setFuncFlag(String funcFlag, boolean encrypt) {
        // Blank input, as judged by StringUtils2.isBlankString with its flag true, skips the
        // cipher and clears the flag.
        if (StringUtils2.isBlankString(funcFlag, true)) {
            this.funcFlag = "";
            return;
        }
        AesCipher.setKeySeed(ProductType.ANDROID_SDK.getKeySeed());
        String buf;

        if (encrypt) {
            buf = AesCipher.decrypt(funcFlag);
        } else {
            buf = AesCipher.encrypt(funcFlag);
        }

        // A null result from AesCipher is stored as an empty string.
        this.funcFlag = buf == null ? "" : buf;
    }

    /**
     * Delegates to LogIos.decode with a fixed argument and reads no entity state.
     */
    public static String getSdkTag() {
        return LogIos.decode("");
    }

    // Reverses the XOR scrambling of a string, alternating two keys from the last character backwards
    public static String unscramble(Object encoded) {
        int spareKey = 35;
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        // For a three-character input, index 2 is XORed with 53, index 1 with 27 and index 0 with
        // 53.
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 53);
            index--;
            // Ends odd-length input without reading index -1. A null or non-String argument fails
            // at the cast or at length().
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 27);
            index--;
        }
        return new String(chars);
    }

    /**
     * Returns its argument unchanged, as decodeString does too.
     */
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
