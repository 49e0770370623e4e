/*
 * Holds a name that listeners can observe: setName stores the value and then fires a property
 * change through the shared PropertyChangeSupport, so listeners registered with
 * addPropertyChangeListener are told of each new name. The class also carries static string
 * helpers, two of which return their argument unchanged.
 */
package com.qihoo.jiagu.bean;

import com.qihoo.jiagu.db.entity.ConfigClient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.Getter;

public class AssetsInfo {
    @Getter
    private String name;

    public AssetsInfo(String name) {
        this.name = name;
    }

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // Decodes a string from the end, XOR-ing characters alternately with two keys.
    public static String unscramble(Object input) {
        String str = (String) input;
        char[] out = new char[str.length()];
        int key = 4 << 4;
        int mask = 58;

        for (int i = str.length() - 1; i >= 0; i--) {
            out[i] = (char) (str.charAt(i--) ^ key);
            if (i < 0) break;
            out[i] = (char) (str.charAt(i) ^ mask);
        }
        return new String(out);
    }

    public void setName(String name) {
        this.name = name;
        // The old value is passed as null, so PropertyChangeSupport never suppresses the event as
        // unchanged.
        this.changeSupport.firePropertyChange(ConfigClient.unscramble(""), null, name);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
