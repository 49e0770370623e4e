/*
 * JPA entity for the sign_info table keyed by id, with the same fields as SignHarmonyInfo except
 * profilePath and certPath. Listeners register on a transient PropertyChangeSupport; setId,
 * setAlias, setKeyPath, setDefaultKey and setSignType replace the Lombok versions and fire an
 * event after assigning, naming the property through Envelope.decode or SignHarmonyInfo.decode.
 */
package com.qihoo.jiagu.db.entity;

import com.b.b.binary.Envelope;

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
@Table(name = "sign_info")
public class SignInfo {

    /**
     * Not persisted, not exposed by a getter and not a constructor parameter, so each instance,
     * including those JPA builds with the no-argument constructor, starts with no listeners.
     */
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

    @Column(name = "sign_type")
    private Double signType;

    @Column(name = "qid")
    private String qid;

    public static String emptyString() {
        return SignHarmonyInfo.decode("");
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.changeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    public void setId(String id) {
        this.id = id;
        // Passing null as the old value makes every call fire, so listeners cannot assume an event
        // means the value really changed.
        changeSupport.firePropertyChange(Envelope.decode(""), null, id);
    }

    public void setAlias(String alias) {
        this.alias = alias;
        changeSupport.firePropertyChange(Envelope.decode(""), null, alias);
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
        changeSupport.firePropertyChange(SignHarmonyInfo.decode(""), null, keyPath);
    }

    public void setDefaultKey(Integer defaultKey) {
        this.defaultKey = defaultKey;
        // Sends the field just assigned, so the event carries the argument itself, null included.
        changeSupport.firePropertyChange(SignHarmonyInfo.decode(""), null, this.defaultKey);
    }

    public void setSignType(Double oSType) {
        this.signType = oSType;
        changeSupport.firePropertyChange(Envelope.decode(""), null, oSType);
    }
}
