/*
 * Maps one row of the task_ios table to a JPA entity that implements TaskRecord, and reports some
 * field changes to listeners. taskId, version, packageName, submitDate, fileName, fileSize,
 * taskStatus and status have hand-written setters that store the value, then fire a
 * property-change event through changeSupport. Fields with Lombok setters, such as iosInfoKey or
 * filePath, change silently. The class also carries a static two-key XOR decoder and an identity
 * helper, neither of which touches instance state.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.http.HttpRequestClient;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.Getter;
import lombok.Setter;

@Entity(name = "TaskIos")
@Table(name = "task_ios")
public class TaskIos implements TaskRecord {
    @Getter
    @Id
    @Column(name = "tid", nullable = false)
    private String taskId;

    @Getter
    @Setter
    @Column(name = "user_name")
    private String userName;

    @Getter
    @Setter
    @Column(name = "ios_info_key")
    private String iosInfoKey;

    @Getter
    @Setter
    @Column(name = "application_name")
    private String applicationName;

    @Getter
    @Column(name = "file_name")
    private String fileName;                      // 文件名称
    /**
     * Unlike most columns here, both its getter and its setter come from Lombok, so changes to it
     * raise no event.
     */
    @Column(name = "qid")
    @Setter
    @Getter
    private String qid;

    @Getter
    @Setter
    @Column(name = "file_path")
    private String filePath;                      // 文件路径
    @Getter
    @Setter
    @Column(name = "file_md5")
    private String fileMd5;                       // 文件MD5
    @Column(name = "file_size")
    @Getter
    private String fileSize;                      // 文件大小
    @Getter
    @Column(name = "package_name")
    private String packageName;              // 包名
    @Getter
    @Column(name = "submit_date")
    private String submitDate;
    @Getter
    @Column(name = "task_status")
    private int taskStatus;                    // 任务状态

    @Getter
    private String version;

    @Transient
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // 构造函数
    public TaskIos() {
    }

    @Getter
    @Transient
    private String status = "";


    public static String defaultValue() {
        return HttpRequestClient.decode("");
    }

    public void setTaskId(String value) {
        this.taskId = value;
        // Passing null as the old value means the event is never suppressed as unchanged; every
        // call notifies listeners.
        changeSupport.firePropertyChange(TaskApkPlugin.decode(""), null, value);
    }

    public void setVersion(String value) {
        this.version = value;
        changeSupport.firePropertyChange(TaskApkPlugin.decode(""), null, value);
    }

    public void setPackageName(String value) {
        this.packageName = value;
        changeSupport.firePropertyChange(TaskApkPlugin.decode(""), null, value);
    }

    public void setSubmitDate(String value) {
        this.submitDate = value;
        changeSupport.firePropertyChange(HttpRequestClient.decode(""), null, value);
    }

    public void setFileName(String value) {
        this.fileName = value;
        changeSupport.firePropertyChange(HttpRequestClient.decode(""), null, value);
    }

    public void setFileSize(String value) {
        this.fileSize = value;
        changeSupport.firePropertyChange(HttpRequestClient.decode(""), null, value);
    }

    public void setTaskStatus(int value) {
        this.taskStatus = value;
        // The int is boxed to Integer to match the Object overload; no equality check is made, so
        // listeners hear each call.
        changeSupport.firePropertyChange(HttpRequestClient.decode(""), null, value);
    }
    public void setStatus(String value) {
        this.status = value;
        changeSupport.firePropertyChange(TaskApkPlugin.decode(""), null, value);
    }


    /**
     * Assigns fields directly, so constructing raises no events. Note that qid comes before
     * taskStatus and status comes last; adjacent String parameters can be swapped without a
     * compile error.
     */
    public TaskIos(String taskId, String userName, String fileName, String filePath, String fileMd5,
                   String version,
                   String fileSize, String packageName, String submitDate, String iosInfoKey, String applicationName,
                   String qid, int taskStatus, String status) {
        this.taskId = taskId;
        this.userName = userName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileMd5 = fileMd5;
        this.version = version;
        this.fileSize = fileSize;
        this.packageName = packageName;
        this.submitDate = submitDate;
        this.iosInfoKey = iosInfoKey;
        this.applicationName = applicationName;
        this.qid = qid;
        this.taskStatus = taskStatus;
        this.status = status;
    }


    /**
     * 简单字符串异或解码
     */
    public static String decodeXor(Object obj) {
        // Casts without checking: a null argument fails at length() and a non-String fails here.
        String str = (String) obj;
        int keyHigh = 38; // 高位密钥
        int keyLow = 60; // 低位密钥
        int len = str.length();
        char[] charArray = new char[len];
        // 从末尾开始，交替使用两个密钥
        int k = len - 1;
        // Processes characters from the end, alternating keyHigh then keyLow. For a length-4
        // input, indices 3 and 1 use keyHigh while 2 and 0 use keyLow, so a character's key
        // depends on its distance from the end. Length is preserved, and applying the method twice
        // gives back the input.
        while (k >= 0) {
            charArray[k] = (char) (str.charAt(k--) ^ keyHigh);
            // Ends the loop after a keyHigh step that consumed index 0 on odd lengths, so the
            // keyLow step never reads index -1.
            if (k < 0) break;
            charArray[k] = (char) (str.charAt(k--) ^ keyLow);
        }
        return new String(charArray);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns its argument unchanged, including null.
     */
    public static String g(String s) {
        return s;
    }
}
