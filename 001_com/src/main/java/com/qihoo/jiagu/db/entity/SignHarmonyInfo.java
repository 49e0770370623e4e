/*
 * JPA entity for the sign_harmony_info table keyed by id, holding key paths, passwords, alias,
 * defaultKey, profile and cert paths, signType and qid. A transient PropertyChangeSupport lets
 * listeners watch it: the hand-written setters for keyPath, signType, id, alias and defaultKey
 * assign the field and then fire an event, while Lombok generates plain setters only for the other
 * fields, which fire nothing. Event property names come from decode calls on other entity classes.
 */
package com.qihoo.jiagu.db.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "sign_harmony_info")
public class SignHarmonyInfo {

    @Transient
    @Getter(AccessLevel.NONE)
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Id
    @Column(nullable = false)
    private String id;

    @Column(name = "key_md5")
    private String keyMd5;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "key_path")
    private String keyPath;

    @Column(name = "key_pwd")
    private String keyPassword;

    private String alias;

    @Column(name = "default_key")
    private Integer defaultKey;

    @Column(name = "alias_pwd")
    private String aliasPassword;

    @Column(name = "profile_path")
    private String profilePath;

    @Column(name = "cert_path")
    private String certPath;

    @Column(name = "sign_type")
    private Double signType;

    @Column(name = "qid")
    private String qid;

    public static String emptyString() {
        return LogApk.decode("");
    }

    /**
     * Listeners only hear about later calls to the event-firing setters; the constructors and JPA
     * field loading assign fields directly, without events.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.changeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
        // The old value is always null, so PropertyChangeSupport fires on every call, even when
        // the path is unchanged; the field is set first so a listener reading the bean sees the
        // new value.
        changeSupport.firePropertyChange(LogApk.decode(""), null, keyPath);
    }

    public void setSignType(Double oSType) {
        this.signType = oSType;
        changeSupport.firePropertyChange(ConfigAndroidSdk.decode(""), null, oSType);
    }

    public void setId(String id) {
        this.id = id;
        changeSupport.firePropertyChange(ConfigAndroidSdk.decode(""), null, id);
    }

    public void setAlias(String alias) {
        this.alias = alias;
        changeSupport.firePropertyChange(ConfigAndroidSdk.decode(""), null, alias);
    }

    public void setDefaultKey(Integer defaultKey) {
        this.defaultKey = defaultKey;
        changeSupport.firePropertyChange(LogApk.decode(""), null, this.defaultKey);
    }

    // XOR-decodes the characters from the last one backwards, alternating two keys
    public static String decode(Object object) {
        String content = (String) object;
        int len = content.length();
        char[] cs = new char[len];
        int k = 85;
        int q = 30;
        int index = len - 1;
        // For a length-2 input, index 1 is XORed with 30 and index 0 with 85.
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
