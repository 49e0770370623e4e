/*
 * A JPA entity for the config_client table, keyed by qid, that keeps the client's function flag
 * and its basic, access and login configs as AES-encrypted text. Each single-argument setter
 * encrypts plain text before storing it. Each isDes getter decrypts on read, and the no-argument
 * getters return the stored ciphertext as it is. Every cipher call first sets AesCipher's key seed
 * to the CLIENT product seed, because that seed is set through a static call rather than held per
 * instance. The nested config classes are serialised through JsonMapper and passed to the
 * encrypting setters.
 */
package com.qihoo.jiagu.db.entity;

import com.app.migration.loader.ProductType;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.network.codec.NetworkText;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 客户端配置
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "config_client")
public class ConfigClient {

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
     * 密码
     */
    private String password;
    /**
     * 功能标志
     */
    @Column(name = "func_flag")
    private String funcFlag;
    /**
     * 版本标识
     */
    @Column(name = "ver_flag")
    private Integer verFlag = 431000;

    /**
     * 基础配置
     */
    @Column(name = "bsc")
    private String basicConfig;
    /**
     * 接入配置
     */
    @Column(name = "agc")
    private String accessConfig;
    /**
     * 登陆配置
     */
    @Column(name = "lc")
    private String loginConfig;

    /**
     * 构造函数
     *
     */
    public ConfigClient(String userName) {
        // The all-args constructor takes qid, userName, password, funcFlag, verFlag, basicConfig,
        // accessConfig, loginConfig in that order and assigns the fields directly, so these empty
        // strings are stored without passing through the encrypting setters.
        this("", userName, "", "", 431000, "", "", "");
    }

    /**
     * 构造函数
     *
     */
    public ConfigClient(String qid, String userName, String password) {
        // Uses the same 431000 version default as the field initialiser, which an all-args call
        // does not apply on its own.
        this(qid, userName, password, "", 431000, "", "", "");
    }

    /**
     * A blank password (per StringUtils2.isEmpty with true) is ignored, so the previous value is
     * kept and a blank input cannot clear it.
     */
    public void setPassword(String password) {
        if (StringUtils2.isEmpty(password, true)) {
            return;
        }
        this.password = password;
    }

    /**
     * Decrypts only when isDes is true and the stored value is non-blank; otherwise it returns the
     * raw stored value, which may be null or ciphertext.
     */
    public String getFuncFlag(boolean isDes) {
        if (isDes && !StringUtils2.isEmpty(funcFlag, true)) {
            // The seed must be set before decrypt, because another entity such as ConfigH5 may
            // have left the H5 seed in place.
            AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
            return AesCipher.decrypt(funcFlag);
        }

        return funcFlag;
    }

    public String getFuncFlag() {
        return getFuncFlag(false);
    }

    /**
     * isDes 为 true 时解密后保存，否则加密后保存
     */
    public void setFuncFlag(String funcFlag, boolean isDes) {
        // A blank input stores "" rather than null, so an empty value never reaches the cipher.
        if (StringUtils2.isEmpty(funcFlag, true)) {
            this.funcFlag = "";
            return;
        }
        AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
        // With isDes false the input is encrypted, and with true it is decrypted, so the stored
        // field then holds plain text, not ciphertext.
        String value = isDes ? AesCipher.decrypt(funcFlag) : AesCipher.encrypt(funcFlag);
        // A null cipher result is stored as "", so a failed encrypt or decrypt leaves the field
        // empty instead of null.
        this.funcFlag = value == null ? "" : value;
    }

    public void setFuncFlag(String funcFlag) {
        setFuncFlag(funcFlag, false);
    }

    public String getBasicConfig(boolean isDes) {
        if (isDes && !StringUtils2.isEmpty(basicConfig, true)) {
            AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
            return AesCipher.decrypt(basicConfig);
        }
        return basicConfig;
    }

    public String getBasicConfig() {
        return getBasicConfig(false);
    }

    /**
     * isDes 为 true 时解密后保存，否则加密后保存
     */
    public void setBasicConfig(String basicConfig, boolean isDes) {
        if (StringUtils2.isEmpty(basicConfig, true)) {
            this.basicConfig = "";
            return;
        }
        AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
        String value = isDes ? AesCipher.decrypt(basicConfig) : AesCipher.encrypt(basicConfig);
        this.basicConfig = value == null ? "" : value;
    }

    public void setBasicConfig(String basicConfig) {
        setBasicConfig(basicConfig, false);
    }

    /**
     * Serialises the object with JsonMapper and stores the result encrypted through
     * setBasicConfig(String). A null object or a blank serialisation leaves the field unchanged.
     */
    public void setBasicConfig(ClientBasicConfig clientBasicConfig) {
        if (clientBasicConfig != null) {
            try {
                final JsonMapper jackson = new JsonMapper();
                final String yamlValue = jackson.writeValueAsString(clientBasicConfig);
                if (StringUtils2.isEmpty(yamlValue, true)) {
                    return;
                }
                this.setBasicConfig(yamlValue);
            } catch (Exception e) {
                // Serialisation failures are logged and swallowed, so the caller sees no exception
                // and the old value stays.
                Log.error(e, TextDecoder.decode(""));
            }
        }
    }

    /**
     * 按位异或解码字符串
     *
     * @param value 待解码的字符串
     * @return String
     */
    public static String decode(final Object value) {
        // Casts without a check, so a non-String argument throws ClassCastException and a null
        // argument fails on length().
        final String msg = (String) value;
        final int len = msg.length();
        final char[] chars = new char[len];
        // Walks from the last character down and alternates the XOR key, starting with 0x50. For
        // length 3, index 2 uses 0x50, index 1 uses 0x54 and index 0 uses 0x50 again.
        int index = len - 1;
        final int start1 = 0x54;
        final int start2 = 0x50;
        while (index >= 0) {
            {
                final int i = index--;
                chars[i] = (char) (msg.charAt(i) ^ (start2));
            }
            // This stops the loop when an odd-length string has used up its characters after the
            // 0x50 step.
            if (index < 0) {
                break;
            }
            {
                final int i = index--;
                chars[i] = (char) (msg.charAt(i) ^ start1);
            }
        }
        return new String(chars);
    }

    public static String decodedText() {
        return NetworkText.decode("");
    }

    /**
     * Follows the same decrypt-on-request rule as getFuncFlag, but for the agc column.
     */
    public String getAccessConfig(boolean isDes) {
        if (isDes && !StringUtils2.isEmpty(accessConfig, true)) {
            AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
            return AesCipher.decrypt(accessConfig);
        }
        return accessConfig;
    }

    public String getAccessConfig() {
        return getAccessConfig(false);
    }

    /**
     * isDes 为 true 时解密后保存，否则加密后保存
     */
    public void setAccessConfig(String accessConfig, boolean isDes) {
        if (StringUtils2.isEmpty(accessConfig, true)) {
            this.accessConfig = "";
            return;
        }
        AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
        String value = isDes ? AesCipher.decrypt(accessConfig) : AesCipher.encrypt(accessConfig);
        this.accessConfig = value == null ? "" : value;
    }

    public void setAccessConfig(String accessConfig) {
        setAccessConfig(accessConfig, false);
    }

    /**
     * Stores the serialised auth/token object encrypted in accessConfig. A null object, a blank
     * result or a serialisation error leaves the previous value in place.
     */
    public void setAccessConfig(ClientAccessConfig clientAccessConfig) {
        if (clientAccessConfig != null) {
            try {
                final JsonMapper jackson = new JsonMapper();
                final String yamlValue = jackson.writeValueAsString(clientAccessConfig);
                if (StringUtils2.isEmpty(yamlValue, true)) {
                    return;
                }
                this.setAccessConfig(yamlValue);
            } catch (Exception e) {
                Log.error(e, NetworkText.decode(""));
            }
        }
    }

    /**
     * Follows the same decrypt-on-request rule as getFuncFlag, but for the lc column.
     */
    public String getLoginConfig(boolean isDes) {
        if (isDes && !StringUtils2.isEmpty(loginConfig, true)) {
            AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
            return AesCipher.decrypt(loginConfig);
        }
        return loginConfig;
    }

    public String getLoginConfig() {
        return getLoginConfig(false);
    }

    /**
     * isDes 为 true 时解密后保存，否则加密后保存
     */
    public void setLoginConfig(String loginConfig, boolean isDes) {
        if (StringUtils2.isEmpty(loginConfig, true)) {
            this.loginConfig = "";
            return;
        }
        AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
        String value = isDes ? AesCipher.decrypt(loginConfig) : AesCipher.encrypt(loginConfig);
        this.loginConfig = value == null ? "" : value;
    }

    public void setLoginConfig(String loginConfig) {
        setLoginConfig(loginConfig, false);
    }

    /**
     * Stores the serialised login settings encrypted in loginConfig. Errors are logged and the
     * previous value is kept.
     */
    public void setLoginConfig(ClientLoginConfig clientLoginConfig) {
        if (clientLoginConfig != null) {
            try {
                final JsonMapper jackson = new JsonMapper();
                final String yamlValue = jackson.writeValueAsString(clientLoginConfig);
                if (StringUtils2.isEmpty(yamlValue, true)) {
                    return;
                }
                this.setLoginConfig(yamlValue);
            } catch (Exception e) {
                Log.error(e, TextDecoder.decode(""));
            }
        }
    }


    /**
     * Holds the auth and token values that setAccessConfig(ClientAccessConfig) serialises. When
     * read, unknown keys are ignored.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    @EqualsAndHashCode
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClientAccessConfig {
        /**
         * 认证信息
         */
        @JsonAlias("auth")
        private String auth;
        /**
         * 令牌
         */
        @JsonAlias("token")
        private String token;
    }

    /**
     * Holds the login options. The Boolean fields stay null when absent, while lastLoginTime is a
     * primitive and defaults to 0. The alias also accepts the key lastLogin for lastLoginTime.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    @EqualsAndHashCode
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClientLoginConfig {
        /**
         * 记住密码
         */
        @JsonAlias("savePwd")
        private Boolean savePwd;
        /**
         * 自动登陆
         */
        @JsonAlias("autoLogin")
        private Boolean autoLogin;
        /**
         * 最后一次登陆时间
         */
        @JsonAlias("lastLogin")
        private long lastLoginTime;
    }

    /**
     * Holds the basic options serialised by setBasicConfig(ClientBasicConfig). expDbPool is also
     * read from the key dbPool, and unknown keys are ignored.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    @EqualsAndHashCode
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClientBasicConfig {
        /**
         * 输出目录
         */
        @JsonAlias("outputPath")
        private String outputPath;
        /**
         * 使用旧版zipalign
         */
        @JsonAlias("legacyZipalign")
        private Boolean legacyZipalign;

        /**
         * 数据库连接池
         **/
        @JsonAlias("dbPool")
        private Boolean expDbPool;
        /**
         * 启用全圆角UI
         **/
        @JsonAlias("roundUi")
        private Boolean roundUi;
        /**
         * 使用旧云端域名
         **/
        @JsonAlias("oldCloudDomain")
        private Boolean oldCloudDomain;
    }

    /**
     * Returns its argument unchanged; unscramble below behaves the same way.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
