/*
 * Maps one row of the task_tiny table to a JPA entity that implements TaskRecord. taskId,
 * submitDate, fileName, fileSize, taskStatus, tinyInfoKey, tinyType, status and targetName have
 * hand-written setters that assign the field and then fire a property-change event through
 * changeSupport. fileType, qid, filePath and fileMd5 use Lombok setters that raise no event. The
 * event names come from TaskFiller.decode or VersionUtil.xorDecode, and listeners attach through
 * add/removePropertyChangeListener.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.util.VersionUtil;
import com.qihoo.jiagu.task.info.TaskFiller;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.Getter;
import lombok.Setter;

// 任务表
@Entity(name = "TaskTiny")
@Table(name = "task_tiny")
public class TaskTiny implements TaskRecord {
    @Getter
    @Id
    @Column(name = "tid", nullable = false)
    private String taskId;

    @Getter
    @Column(name = "tiny_info_key")
    private String tinyInfoKey;

    @Getter
    @Column(name = "target_name")
    private String targetName;

    @Getter
    @Setter
    @Column(name = "file_type")
    private String fileType;

    @Getter
    @Column(name = "tiny_type")
    private String tinyType;

    @Setter
    @Getter
    @Column(name = "qid")
    private String qid;

    @Getter
    @Column(name = "file_name")
    private String fileName;                      // 文件名称
    @Getter
    @Setter
    @Column(name = "file_path")
    private String filePath;                      // 文件路径
    @Getter
    @Setter
    @Column(name = "file_md5")
    private String fileMd5;                       // 文件MD5
    @Getter
    @Column(name = "file_size")
    private String fileSize;                      // 文件大小
    @Getter
    @Column(name = "submit_date")
    private String submitDate;                    // 提交日期
    @Getter
    @Column(name = "task_status")
    private int taskStatus;           // 任务状态

    /**
     * Not persisted. It starts as an empty string, so entities loaded from the table report ""
     * rather than null until setStatus runs.
     */
    @Transient
    @Getter
    private String status = "";

    @Transient
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    // 构造函数
    public TaskTiny() {
    }

    /**
     * Static; returns what TaskFiller decodes from the literal and uses no fields.
     */
    public static String defaultValue() {
        return TaskFiller.decode("");
    }

    public void setTaskId(String value) {
        this.taskId = value;
        // The old value is passed as null, so PropertyChangeSupport never skips the event; setting
        // the same id twice notifies listeners twice.
        changeSupport.firePropertyChange(VersionUtil.xorDecode(""), null, value);
    }

    public void setSubmitDate(String value) {
        this.submitDate = value;
        changeSupport.firePropertyChange(TaskFiller.decode(""), null, value);
    }

    public void setFileName(String value) {
        this.fileName = value;
        changeSupport.firePropertyChange(TaskFiller.decode(""), null, value);
    }

    public void setFileSize(String value) {
        this.fileSize = value;
        changeSupport.firePropertyChange(VersionUtil.xorDecode(""), null, value);
    }

    public void setTaskStatus(int value) {
        this.taskStatus = value;
        // The int is boxed to Integer for the Object overload, and each call fires regardless of
        // the previous status.
        changeSupport.firePropertyChange(VersionUtil.xorDecode(""), null, value);
    }

    public void setTinyInfoKey(String value) {
        this.tinyInfoKey = value;
        changeSupport.firePropertyChange(VersionUtil.xorDecode(""), null, value);
    }

    public void setTinyType(String value) {
        this.tinyType = value;
        changeSupport.firePropertyChange(VersionUtil.xorDecode(""), null, value);
    }

    public void setStatus(String value) {
        this.status = value;
        changeSupport.firePropertyChange(TaskFiller.decode(""), null, value);
    }

    public void setTargetName(String value) {
        this.targetName = value;
        changeSupport.firePropertyChange(TaskFiller.decode(""), null, value);
    }

    /**
     * Parameter order differs from field order: qid and fileType come before fileName, and
     * submitDate before fileSize. Many of the parameters are adjacent Strings, so a swapped
     * argument still compiles. Fields are assigned directly, so no events fire.
     */
    public TaskTiny(String taskId, String qid, String fileType,String fileName, String filePath,
                    String fileMd5, String submitDate, String fileSize,
                    String targetName,String tinyInfoKey, String tinyType, int taskStatus, String status) {
        this.taskId = taskId;
        this.qid = qid;
        this.fileType = fileType;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileMd5 = fileMd5;
        this.submitDate = submitDate;
        this.fileSize = fileSize;
        this.targetName = targetName;
        this.tinyInfoKey = tinyInfoKey;
        this.tinyType = tinyType;
        this.taskStatus = taskStatus;
        this.status = status;
    }

    /**
     * Only changes made through the event-firing setters after this call reach the listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
