/*
 * JPA entity for one task_h5 row, keyed by task id, recording an H5 upload's file type, name,
 * path, MD5, size, target, info key, subtype and status. Lombok supplies the accessors and
 * constructors. The hand-written setters take the place of Lombok's, store the value and then
 * announce it through the shared PropertyChangeSupport under a name produced by helper calls on
 * other classes.
 */
package com.qihoo.jiagu.db.entity;

import com.app.common.text.ExtraEntry;
import com.qihoo.jiagu.task.info.IosTaskFiller;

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
@Table(name = "task_h5")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TaskH5 implements TaskRecord {
    /**
     * Initialized here, so every instance, including those JPA creates through the no-argument
     * constructor, can take listeners. Listeners are not stored with the row.
     */
    @Transient
    @Getter(AccessLevel.NONE)
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // 任务唯一id

    @Id
    @Column(name = "tid", nullable = false)
    private String taskId;

    private String qid;
    // H5任务文件类型

    @Column(name = "file_type")
    private String fileType;
    // H5文件名称

    @Column(name = "file_name")
    private String fileName;
    // H5文件路径

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "file_md5")
    //H5文件md5值
    private String fileMd5;

    @Column(name = "submit_date")
    // 任务提交日期
    private String submitDate;
    @Column(name = "file_size")
    // H5插件文件大小
    private String fileSize;
    @Column(name = "target_name")
    // target
    private String targetName;
    /**
     * H5插件任务信息MD5值
     */

    @Column(name = "h5_info_key")
    private String h5InfoKey;
    /**
     * miniapk类型
     */

    @Column(name = "h5_type")
    private String h5Type;
    /**
     * 任务状态
     */

    @Column(name = "task_status")
    private int taskStatus;
    /**
     * Starts as an empty string, so getStatus on a new instance is non-null until setStatus stores
     * another value. It is never persisted.
     */
    @Transient
    private String status = "";

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Because the old value passed is null, the event fires on every call, even when the same id
     * is set again.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
        changeSupport.firePropertyChange(IosTaskFiller.decode(""), null, taskId);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        changeSupport.firePropertyChange(ExtraEntry.decode(""), null, fileName);
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
        changeSupport.firePropertyChange(IosTaskFiller.decode(""), null, fileSize);
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
        changeSupport.firePropertyChange(ExtraEntry.decode(""), null, targetName);
    }

    public void setH5InfoKey(String h5InfoKey) {
        this.h5InfoKey = h5InfoKey;
        changeSupport.firePropertyChange(IosTaskFiller.decode(""), null, h5InfoKey);
    }

    public void setH5Type(String h5Type) {
        this.h5Type = h5Type;
        changeSupport.firePropertyChange(IosTaskFiller.decode(""), null, h5Type);
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
        changeSupport.firePropertyChange(ExtraEntry.decode(""), null, submitDate);
    }

    /**
     * The int is boxed for the event. Listeners receive an Integer as the new value and null as
     * the old one.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
        changeSupport.firePropertyChange(IosTaskFiller.decode(""), null, taskStatus);
    }

    public void setStatus(String status) {
        this.status = status;
        changeSupport.firePropertyChange(ExtraEntry.decode(""), null, status);
    }

    /**
     * Exposes the name from the same helper call and argument that setFileName, setTargetName,
     * setSubmitDate and setStatus pass.
     */
    public static String getPropertyName() {
        return ExtraEntry.decode("");
    }
}
