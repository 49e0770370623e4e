/*
 * JPA entity for table config_apk that stores, per qid, a user name, pn and a function-flag
 * string. Setters seed AesCipher with the key seed of ProductType.APK and store the cipher result
 * for non-blank flags, or an empty string for blank ones. getFuncFlag(true) decrypts the stored
 * text with the same seed, and the plain getter returns it raw.
 */
package com.qihoo.jiagu.db.entity;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.bean.account.PlanRenewInfo;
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
@Table(name = "config_apk")
@AllArgsConstructor
@NoArgsConstructor
public class ConfigApk {

    @Getter
    @Setter
    @Id
    @Column(name = "qid", nullable = false)
    private String qid;

    @Getter
    @Setter
    @Column(name = "user_name")
    private String userName;

    @Getter
    @Column(name = "func_flag")
    private String funcFlag;

    /**
     * The initializer means instances built with the no-argument constructor start with an empty
     * pn rather than null.
     */
    @Getter
    @Setter
    @Column(name = "pn")
    private String pn = "";


    public void setFuncFlag(String funcFlag) {
        // Passes false, so a plain set stores the output of AesCipher.encrypt.
        setFuncFlag(funcFlag, false);
    }

    public void setFuncFlag(String funcFlag, boolean encrypt) {

        // Blank input is stored as an empty string and never reaches AesCipher.
        if (StringUtils2.isBlankString(funcFlag, true)) {
            this.funcFlag = "";
            return;
        }

        // The seed is class-level state that other entities also set, so it is set again before
        // each cipher call.
        AesCipher.setKeySeed(ProductType.APK.getKeySeed());
        String buf;

        if (encrypt) {

            buf = AesCipher.decrypt(funcFlag);

        } else {
            buf = AesCipher.encrypt(funcFlag);
        }

        // A null cipher result is stored as an empty string.
        this.funcFlag = buf == null ? "" : buf;
    }


    public String getFuncFlag() {
        return getFuncFlag(false);
    }

    /**
     * Decrypts only when it is asked to and the flag is not blank. Otherwise it returns the field
     * as stored, which may be null.
     */
    public String getFuncFlag(boolean decrypt) {
        if (decrypt && !StringUtils2.isBlankString(funcFlag, true)) {
            AesCipher.setKeySeed(ProductType.APK.getKeySeed());
            return AesCipher.decrypt(funcFlag);
        }
        return funcFlag;
    }


    /**
     * Delegates to PlanRenewInfo.decodeXorString with a fixed argument and reads no entity state.
     */
    public static String getApkTag() {
        return PlanRenewInfo.decodeXorString("");
    }
}
