/*
 * A JPA entity for the config_h5 table, keyed by qid, that stores the H5 function flag
 * AES-encrypted under the H5 product key seed. The setters encrypt on store, and getFuncFlag(true)
 * decrypts on read.
 */
package com.qihoo.jiagu.db.entity;

import com.app.migration.loader.ProductType;
import com.alveto.apk.common.text.TextCodec;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * H5配置
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "config_h5")
public class ConfigH5 {

    /**
     * 用户唯一标识
     */
    @Id
    @Column(name = "qid", nullable = false)
    private String qid;
    /**
     * 用户名
     */
    @Column(name = "user_name")
    private String userName;
    /**
     * 功能标志
     */
    @Column(name = "func_flag")
    private String funcFlag;
    @Column(name = "pn")
    private String pn;

    /**
     * Decrypts only when asked and the flag is non-blank. Unlike ConfigClient, the raw path maps a
     * null flag to "".
     */
    public String getFuncFlag(boolean isDes) {
        if (isDes && !StringUtils2.isEmpty(funcFlag, true)) {
            AesCipher.setKeySeed(ProductType.H5.getKeySeed());
            return AesCipher.decrypt(funcFlag);
        }

        return (funcFlag == null) ? "" : funcFlag;
    }

    public String getFuncFlag() {
        return getFuncFlag(false);
    }

    /**
     * isDes 为 true 时解密后保存，否则加密后保存
     */
    public void setFuncFlag(String funcFlag, boolean isDes) {
        // A blank input stores "". Otherwise the key seed is set to H5 before encrypting, or
        // before decrypting when isDes is true.
        if (StringUtils2.isEmpty(funcFlag, true)) {
            this.funcFlag = "";
            return;
        }
        AesCipher.setKeySeed(ProductType.H5.getKeySeed());
        String value = isDes ? AesCipher.decrypt(funcFlag) : AesCipher.encrypt(funcFlag);
        // A null cipher result is stored as "", so the field is never left null by this setter.
        this.funcFlag = value == null ? "" : value;
    }

    public void setFuncFlag(String funcFlag) {
        setFuncFlag(funcFlag, false);
    }

    public static String decodedText() {
        return TextCodec.decode((Object) "");
    }

}
