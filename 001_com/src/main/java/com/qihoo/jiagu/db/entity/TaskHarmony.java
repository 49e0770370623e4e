/*
 * JPA entity for one task_harmony row, keyed by task id, holding a HarmonyOS file's owner, name,
 * path, MD5, version, size, package, submit date, sign MD5 and status. Lombok supplies the
 * accessors and constructors. The hand-written setters override Lombok's, and each also fires a
 * change event through the shared PropertyChangeSupport under a name from a helper call on another
 * class.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.channel.TaskResult;
import com.qihoo.jiagu.config.SignType;
import com.qihoo.jiagu.http2.RequestParams;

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
@Table(name = "task_harmony")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TaskHarmony implements TaskRecord {
    /**
     * Set in the initializer, so instances JPA creates through the no-argument constructor also
     * have it. Listeners added to one instance are not persisted.
     */
    @Transient
    @Getter(AccessLevel.NONE)
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // 任务唯一id

    @Id
    @Column(name = "tid", nullable = false)
    private String taskId;
    // 用户名称

    @Column(name = "user_name")
    private String userName;
    // 鸿蒙原文件名称

    @Column(name = "file_name")
    private String fileName;
    // 鸿蒙文件路径

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "file_md5")
    //鸿蒙文件md5值
    private String fileMd5;

    private String version;
    // 鸿蒙文件大小

    @Column(name = "file_size")
    private String fileSize;

    @Column(name = "package_name")
    private String packageName;
    // 任务提交日期

    @Column(name = "submit_date")
    private String submitDate;
    // 签名文件md5值

    @Column(name = "sign_md5")
    private String signMd5;
    /**
     * 鸿蒙任务信息MD5值
     */

    @Column(name = "harmony_info_key")
    private String harmonyInfoKey;
    /**
     * 任务状态
     */

    @Column(name = "task_status")
    private int taskStatus;

    @Column(name = "qid")
    private String qid;

    /**
     * status, signType and taskSteps are in-memory only. They are lost when the entity is
     * reloaded.
     */
    @Transient
    private String status;
    /**
     * 签名类型
     */

    @Transient
    private SignType signType;
    /**
     * 任务步奏
     */

    @Transient
    private int taskSteps;

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * The old value is passed as null, so the event fires on every call whether or not the id
     * changed.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
        changeSupport.firePropertyChange(RequestParams.decode(""), null, taskId);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        changeSupport.firePropertyChange(TaskResult.decode((Object) ""), null, fileName);
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
        changeSupport.firePropertyChange(TaskResult.decode((Object) ""), null, fileSize);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        changeSupport.firePropertyChange(RequestParams.decode(""), null, packageName);
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
        changeSupport.firePropertyChange(TaskResult.decode((Object) ""), null, submitDate);
    }

    /**
     * The int is boxed to Integer for the event, with null as the old value.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
        changeSupport.firePropertyChange(TaskResult.decode((Object) ""), null, taskStatus);
    }

    public void setStatus(String status) {
        this.status = status;
        changeSupport.firePropertyChange(RequestParams.decode(""), null, status);
    }

    public void setVersion(String version) {
        this.version = version;
        changeSupport.firePropertyChange(RequestParams.decode(""), null, version);
    }

    /**
     * Exposes the name from the same helper call and argument that setFileName, setFileSize,
     * setSubmitDate and setTaskStatus use.
     */
    public static String getPropertyName() {
        return TaskResult.decode((Object) "");
    }
}
