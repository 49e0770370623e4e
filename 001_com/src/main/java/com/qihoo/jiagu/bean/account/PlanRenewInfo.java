/*
 * Carries one plan renewal record bound from JSON, where short payload names (name, st, et,
 * action, desc, url) map onto the fields and unknown properties are ignored. Both constructors
 * take uid and userName from AppState instead of from their arguments. Listeners can be attached
 * through a PropertyChangeSupport tied to this instance.
 */
package com.qihoo.jiagu.bean.account;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.qihoo.jiagu.AppState;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class PlanRenewInfo {
    @JsonIgnore
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    @Setter
    @Getter
    private String uid;
    @Getter
    @Setter
    private String userName;
    @Setter
    @Getter
    @JsonAlias("name")
    private String planName;
    @Getter
    @Setter
    @JsonAlias("st")
    private String purchasedTime;
    @Getter
    @Setter
    @JsonAlias("et")
    private String endTime;
    @Getter
    @Setter
    @JsonAlias("action")
    private String operation;
    @Getter
    @Setter
    @JsonAlias("desc")
    private String notes;
    @Getter
    @Setter
    @JsonAlias("url")
    private String renewUrl;

    /**
     * Used when Jackson creates the object; uid and userName from AppState can still be replaced
     * afterwards through the generated setters.
     */
    public PlanRenewInfo() {
        this.uid = AppState.getLastPackage();
        this.userName = AppState.getPackageName();
    }

    // XORs characters from the end of the string, alternating between two keys
    public static String decodeXorString(Object o) {
        // A non-String argument throws ClassCastException. For length 4, index 3 is XORed with
        // 107, index 2 with 74, index 1 with 107 and index 0 with 74.
        String input = (String) o;
        int length = input.length();
        char[] output = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            output[i] = (char) (input.charAt(i) ^ 107);
            if (--i < 0) {
                break;
            }
            output[i] = (char) (input.charAt(i) ^ 74);
        }
        return new String(output);
    }

    // uid and userName always come from the app state; the passed values are ignored
    public PlanRenewInfo(String uid, String userName, String planName, String purchasedTime, String endTime, String operation, String notes, String renewUrl) {
        this.uid = AppState.getLastPackage();
        this.userName = AppState.getPackageName();
        this.planName = planName;
        this.purchasedTime = purchasedTime;
        this.endTime = endTime;
        this.operation = operation;
        this.notes = notes;
        this.renewUrl = renewUrl;
    }

    /**
     * Adds and removes go through the one shared changeSupport instance.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String g(String s) {
        return s;
    }
}
