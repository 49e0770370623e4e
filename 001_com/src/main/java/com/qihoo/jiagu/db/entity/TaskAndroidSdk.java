/*
 * Maps one row of the task_android_sdk table to a JPA entity holding a submitted task's SDK name,
 * version and class, its file details, submission date, note and stored status code. Lombok
 * supplies the remaining accessors and both constructors. Hand-written setters for the task id,
 * status, SDK name and version, file name and type, date and note replace Lombok's so that every
 * assignment also notifies listeners. Listeners are registered through the add and remove methods
 * on a shared PropertyChangeSupport. Other fields, such as filePath, fileMd5 and fileSize, change
 * silently. The status field is transient and starts as an empty string rather than null.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.bean.upload.tools.SHA1Util;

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

@Entity
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "task_android_sdk")
public class TaskAndroidSdk implements TaskRecord {
    /**
     * Primary key in column tid, declared non-null, so it must be set before persisting.
     */
    @Id
    @Column(nullable = false, name = "tid")
    private String taskId;

    @Column(name = "qid")
    private String qid;

    @Column(name = "sdk_name")
    private String sdkName;

    @Column(name = "sdk_version")
    private String sdkVersion;

    @Column(name = "sdk_class")
    private String sdkClass;

    @Column(name = "file_name")
    private String fileName;

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "file_md5")
    private String fileMd5;

    @Column(name = "file_type")
    private String fileType;

    @Column(name = "file_size")
    private String fileSize;

    @Column(name = "submit_date")
    private String submitDate;

    @Column(name = "sdk_info_key")
    private String sdkInfoKey;

    @Column(name = "sdk_note")
    private String sdkNote;

    @Column(name = "task_status")
    private int taskStatus;

    /**
     * Not stored; the empty-string default means a fresh or reloaded entity returns "" here, not
     * null.
     */
    @Transient
    private String status = "";

    /**
     * Final and initialized, so Lombok skips it in the all-args constructor and generates no
     * setter, and the getter is suppressed. Constructors assign fields directly, so building an
     * entity fires no events.
     */
    @Transient
    @Getter(AccessLevel.NONE)
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Recomputes the decoded string on every call.
     */
    public static String getDefaultTag() {
        return SHA1Util.decode("");
    }

    /**
     * The old value is always null, so the event fires on every call, even when the value is
     * unchanged. The int is boxed for the event.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, taskStatus);
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, taskId);
    }

    /**
     * Same pattern as the other setters: assign first, then notify, so a listener reading the
     * getter sees the new value.
     */
    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
        changeSupport.firePropertyChange(SHA1Util.decode(""), null, sdkName);
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, sdkVersion);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        changeSupport.firePropertyChange(SHA1Util.decode(""), null, fileName);
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, fileType);
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
        changeSupport.firePropertyChange(SHA1Util.decode(""), null, submitDate);
    }

    public void setSdkNote(String sdkNote) {
        this.sdkNote = sdkNote;
        changeSupport.firePropertyChange(SHA1Util.decode(""), null, sdkNote);
    }

    public void setStatus(String status) {
        this.status = status;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, status);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    // Decodes a string whose characters are XOR-masked with two alternating keys, walking from the last character.
    public static String decodeString(Object obj) {
        int unusedKey = 13;
        // A null argument fails at length(), and a non-String argument fails the cast.
        String data = (String) obj;
        int data_length = data.length();
        char[] chars = new char[data_length];
        int key_h = 92;
        // Evaluates to 3 ^ 5 = 6.
        int key_l = -(-3) ^ -(-5);
        // Starts at the last index, data_length - 1. An empty input gives -1 and returns an empty
        // string.
        int i = data_length - -(-1);
        while (i >= 0) {
            // The post-decrement makes i+1 the index just read. For four characters, indices 3 and
            // 1 are XORed with 6, and indices 2 and 0 with 92.
            char c = data.charAt(i--);
            c ^= key_l;
            chars[i+1] = c;
            // Exits after index 0 when the length is odd, so the second read never goes out of
            // range.
            if (i < 0)
                break;
            c = data.charAt(i--);
            c ^= key_h;
            chars[i+1] = c;
        }
        return new String(chars);
    }

    /**
     * Identity function: the input comes back as is.
     */
    public static String decode(String s) {
        return s;
    }

    /**
     * Also returns the input unchanged.
     */
    public static String decrypt(String s) {
        return s;
    }
}
