/*
 * JPA entity for table channel_info that describes a channel (key, name, value, default flag,
 * owning user and qid, input file name) and notifies registered PropertyChangeListeners. Each
 * hand-written setter stores its value and then fires an event whose property name comes from a
 * decoding helper. It always passes null as the old value, so PropertyChangeSupport never
 * suppresses the event as unchanged. Listeners must be added before the setters run to see these
 * events. userName and qid use Lombok setters and fire nothing.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Table(name = "channel_info")
@Entity
public class ChannelInfo {

    @Transient
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Id
    @Column(nullable = false)
    @Getter
    private String id;

    @Column(name = "channel_key")
    private String channelKey;

    @Column(name = "channel_name")
    @Getter
    private String channelName;

    @Column(name = "channel_value")
    @Getter
    private String channelValue;

    @Column(name = "user_name")
    @Getter
    @Setter
    private String userName;

    @Column(name = "default_key")
    @Getter
    private Integer defaultKey;

    @Column(name = "qid")
    @Getter
    @Setter
    private String qid;

    @Column(name = "in_filename")
    @Getter
    private String inFilename;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Because the old value passed is null, listeners cannot learn the previous id from the event.
     */
    public void setId(String id) {
        this.id = id;
        changeSupport.firePropertyChange(PlanRenewInfo.decodeXorString(""), null, id);
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
        changeSupport.firePropertyChange(DateUtils.unscramble((Object) ""), null, channelKey);
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
        changeSupport.firePropertyChange(PlanRenewInfo.decodeXorString(""), null, channelName);
    }

    public void setChannelValue(String channelValue) {
        this.channelValue = channelValue;
        changeSupport.firePropertyChange(DateUtils.unscramble((Object) ""), null, channelValue);
    }

    /**
     * The setter takes a primitive int while the field is an Integer, so it cannot set the column
     * back to null. The value is boxed again for the event.
     */
    public void setDefaultKey(int defaultKey) {
        this.defaultKey = defaultKey;
        changeSupport.firePropertyChange(PlanRenewInfo.decodeXorString(""), null, Integer.valueOf(defaultKey));
    }

    public void setInFilename(String inFilename) {
        // A value that StringUtils2.isBlankString reports as blank, with its flag set to true, is
        // stored as an empty string.
        if (StringUtils2.isBlankString(inFilename, true)) {
            this.inFilename = "";
        } else {
            this.inFilename = inFilename;
        }
        // The event carries the argument as given rather than the normalized field, so listeners
        // may see null or blank text while the field holds an empty string.
        changeSupport.firePropertyChange(DateUtils.unscramble((Object) ""), null, inFilename);
    }


    /**
     * Static helper that delegates to DateUtils.unscramble with a fixed argument and reads no
     * channel state.
     */
    public static String getChannelLabel() {
        return DateUtils.unscramble((Object) "");
    }
}
