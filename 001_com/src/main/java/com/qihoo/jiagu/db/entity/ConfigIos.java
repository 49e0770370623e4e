/*
 * Maps one row of config_ios, keyed by qid, with func_flag held as AesCipher ciphertext under the
 * IOS key seed. Lombok accessors are declared per field and left off funcFlag, whose handwritten
 * pair encrypts on the plain setter and returns ciphertext from the plain getter. The boolean
 * overloads decrypt either the input or the stored value.
 */
package com.qihoo.jiagu.db.entity;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.util.StatusCodes;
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
@Table(name = "config_ios")
@NoArgsConstructor
@AllArgsConstructor
public class ConfigIos {
    @Id
    @Column(name = "qid", nullable = false)
    @Getter
    @Setter
    private String qid;

    @Column(name = "user_name")
    @Getter
    @Setter
    private String userName;

    /**
     * This field has no Lombok accessors, so all reads and writes through the class go through the
     * cipher-aware methods below. JPA still accesses the field directly.
     */
    @Column(name = "func_flag")
    private String funcFlag;

    @Column(name = "pn")
    @Getter
    @Setter
    private String pn;

    public void setFuncFlag(String funcFlag) {
        setFuncFlag(funcFlag, false);
    }

    /**
     * Blank input is stored as an empty string with no cipher call. isDecrypt true decrypts the
     * argument before storing it.
     */
    public void setFuncFlag(String funcFlag, boolean isDecrypt) {
        if (StringUtils2.isBlankString(funcFlag, true)) {
            this.funcFlag = "";
            return;
        }
        // The seed is set on the shared static cipher just before use, since other entities set
        // different product seeds on it.
        AesCipher.setKeySeed(ProductType.IOS.getKeySeed());
        if (!isDecrypt) {
            funcFlag = AesCipher.encrypt(funcFlag);
        } else {
            funcFlag = AesCipher.decrypt(funcFlag);
        }
        // A null from encrypt or decrypt is normalised to an empty string.
        this.funcFlag = funcFlag == null ? "" : funcFlag;
    }

    public String getFuncFlag() {
        return getFuncFlag(false);
    }

    public String getFuncFlag(boolean isDecrypted) {
        // Decryption runs only when asked for and the stored value is not blank. Otherwise the raw
        // field, possibly null, is returned.
        if (isDecrypted && !StringUtils2.isBlankString(this.funcFlag, true)) {
            AesCipher.setKeySeed(ProductType.IOS.getKeySeed());
            return AesCipher.decrypt(this.funcFlag);
        }
        return this.funcFlag;
    }

    public static String getDefaultValue() {
        return StatusCodes.xorDecode((Object) "");
    }
}
