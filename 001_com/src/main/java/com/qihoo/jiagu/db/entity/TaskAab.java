/*
 * Maps one row of the task_apk-style table task_aab to a JPA entity holding a submitted task's
 * owner, file name, path, MD5, size, package, submission date, signing MD5 and stored status code.
 * Lombok generates getters, setters and both constructors. Several hand-written setters replace
 * Lombok's so that each assignment also notifies listeners registered through the add and remove
 * methods on one shared PropertyChangeSupport. Fields marked @Transient live only in memory. Two
 * static string helpers sit beside the entity.
 */
package com.qihoo.jiagu.db.entity;

import com.alveto.core.cert.HexUtils;
import com.qihoo.jiagu.config.SignType;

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
@Table(name = "task_aab")
public class TaskAab implements TaskRecord {

    /**
     * Primary key, stored in column tid and declared non-null, so it must be set before the entity
     * is persisted.
     */
    @Id
    @Column(nullable = false, name = "tid")
    private String taskId;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "file_name")
    private String fileName;

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "file_md5")
    private String fileMd5;

    private String version;

    @Column(name = "file_size")
    private String fileSize;

    @Column(name = "package_name")
    private String packageName;

    @Column(name = "submit_date")
    private String submitDate;

    @Column(name = "sign_md5")
    private String signMd5;

    @Column(name = "aab_info_key")
    private String aabInfoKey;

    @Column(name = "task_status")
    private int taskStatus;

    @Column(name = "qid")
    private String qid;

    /**
     * Transient fields are never stored, so on a reloaded entity they start at null or 0.
     */
    @Transient
    private String status;

    @Transient
    private SignType signType;

    @Transient
    private int taskSteps;

    /**
     * Because it is final and initialized, Lombok gives it no setter and no constructor parameter,
     * and its getter is suppressed. Listeners reach it only through the add and remove methods,
     * and this entity is the source of every event.
     */
    @Transient
    @Getter(AccessLevel.NONE)
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Runs the decode call again on each request; nothing is cached.
     */
    public static String getDefaultTag() {
        return LogTiny.decode("");
    }

    /**
     * The old value is passed as null, so PropertyChangeSupport fires on every call, even when the
     * same status is set twice. The int is boxed to Integer for the event.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
        changeSupport.firePropertyChange(HexUtils.decode(""), null, taskStatus);
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        changeSupport.firePropertyChange(HexUtils.decode(""), null, taskId);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        changeSupport.firePropertyChange(LogTiny.decode(""), null, fileName);
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
        changeSupport.firePropertyChange(HexUtils.decode(""), null, fileSize);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        changeSupport.firePropertyChange(LogTiny.decode(""), null, packageName);
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
        changeSupport.firePropertyChange(HexUtils.decode(""), null, submitDate);
    }

    /**
     * Fires for a transient field too, so listeners see status changes that are never persisted.
     */
    public void setStatus(String status) {
        this.status = status;
        changeSupport.firePropertyChange(LogTiny.decode(""), null, status);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    // Decodes a string whose characters are XOR-masked with two alternating keys, walking from the last character.
    public static String decodeString(Object obj) {
        int unusedKey = 53;
        // A non-String argument fails the cast with ClassCastException, and null fails at
        // length().
        String data = (String) obj;
        int data_length = data.length();
        char[] chars = new char[data_length];
        int key_h = 17;
        int key_l = 58;
        // data_length - -(-1) is data_length - 1, the last index. For an empty string i is -1, the
        // loop never runs, and an empty string is returned.
        int i = data_length - -(-1);
        while (i >= 0) {
            // Each read decrements i first, so i+1 is the index just read. Characters at an even
            // distance from the end use key_l: for three characters, indices 2 and 0 use 58 and
            // index 1 uses 17.
            char c = data.charAt(i--);
            c ^= key_l;
            chars[i+1] = c;
            // Leaves the loop after a lone character at index 0, which happens when the length is
            // odd.
            if (i < 0)
                break;
            c = data.charAt(i--);
            c ^= key_h;
            chars[i+1] = c;
        }
        return new String(chars);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
