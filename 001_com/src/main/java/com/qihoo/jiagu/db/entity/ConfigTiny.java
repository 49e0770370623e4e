/*
 * Maps one row of config_tiny, keyed by qid, storing func_flag as AesCipher ciphertext under the
 * TINY key seed. The plain setter encrypts and the plain getter returns the stored text. The
 * boolean overloads decrypt on input or output. Unlike the other config entities, its getter turns
 * a null field into an empty string.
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

@Getter
@Setter
@Entity
@Table(name = "config_tiny")
@NoArgsConstructor
@AllArgsConstructor
public class ConfigTiny {
    @Id
    @Column(name = "qid", nullable = false)
    private String qid;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "func_flag")
    private String funcFlag;

    @Column(name = "pn")
    private String pn;

    public void setFuncFlag(String funcFlag) {
        setFuncFlag(funcFlag, false);
    }

    /**
     * Blank input short-circuits to an empty string. Otherwise the seed is set, then the value is
     * encrypted, or decrypted when isDecrypt is true.
     */
    public void setFuncFlag(String funcFlag, boolean isDecrypt) {
        if (StringUtils2.isBlankString(funcFlag, true)) {
            this.funcFlag = "";
        } else {
            AesCipher.setKeySeed(ProductType.TINY.getKeySeed());
            if (!isDecrypt) {
                funcFlag = AesCipher.encrypt(funcFlag);
            } else {
                funcFlag = AesCipher.decrypt(funcFlag);
            }

            // A null cipher result is stored as an empty string.
            this.funcFlag = funcFlag == null ? "" : funcFlag;
        }
    }

    public String getFuncFlag() {
        return getFuncFlag(false);
    }

    public String getFuncFlag(boolean isDecrypted) {
        // Decrypts only on request and when the stored value is not blank.
        if (isDecrypted && !StringUtils2.isBlankString(this.funcFlag, true)) {
            AesCipher.setKeySeed(ProductType.TINY.getKeySeed());
            return AesCipher.decrypt(this.funcFlag);
        }
        // A null field, for example from a null column, is returned as an empty string so callers
        // of the raw getter do not see null.
        if (this.funcFlag == null) {
            return "";
        }
        return this.funcFlag;
    }

    public static String getDefaultValue() {
        // Reuses ConfigHarmony's XOR helper on an empty string. With no characters the loop never
        // runs, so this returns an empty string.
        return ConfigHarmony.xorDecode("");
    }
}
