/*
 * JPA entity for one row of task_apk_plugin, keyed by the task id, holding an uploaded plugin
 * file's owner, name, path, MD5, size, package, submit date and status. Lombok supplies the
 * accessors and both constructors. The hand-written setters replace Lombok's, and each also sends
 * its new value to listeners through one shared PropertyChangeSupport, naming the property by a
 * helper call on another class. A static decode routine reverses a per-character XOR over a
 * string.
 */
package com.qihoo.jiagu.db.entity;

import com.base.query.QueryNames;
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
@Table(name = "task_apk_plugin")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TaskApkPlugin implements TaskRecord {

    // 任务唯一id

    @Id
    @Column(name = "tid", nullable = false)
    private String taskId;
    // 用户名称

    @Column(name = "user_name")
    private String userName;
    // 插件原文件名称

    @Column(name = "file_name")
    private String fileName;
    // 插件名称

    @Column(name = "plugin_name")
    private String pluginName;
    // apk插件文件路径

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "file_md5")
    //apk插件文件md5值
    private String fileMd5;

    private String version;
    // apk插件文件大小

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
     * apk插件任务信息MD5值
     */

    @Column(name = "apk_plugin_info_key")
    private String apkPluginInfoKey;
    /**
     * 任务状态
     */

    @Column(name = "task_status")
    private int taskStatus;

    @Column(name = "qid")
    private String qid;

    /**
     * Kept only in memory, so setStatus notifies listeners but the value is never written to the
     * table.
     */
    @Transient
    private String status;
    /**
     * The initializer gives every instance a support object, including those JPA builds with the
     * no-argument constructor. Listeners are not persisted, so a reloaded entity starts with none.
     */
    @Transient
    @Getter(AccessLevel.NONE)
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Passing null as the old value makes PropertyChangeSupport fire on every call, even when the
     * id is unchanged.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
        changeSupport.firePropertyChange(QueryNames.decode(""), null, taskId);
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
        changeSupport.firePropertyChange(QueryNames.decode(""), null, pluginName);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        changeSupport.firePropertyChange(ConfigAndroidSdk.decodeString(""), null, fileName);
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
        changeSupport.firePropertyChange(QueryNames.decode(""), null, fileSize);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        changeSupport.firePropertyChange(ConfigAndroidSdk.decodeString(""), null, packageName);
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
        changeSupport.firePropertyChange(QueryNames.decode(""), null, submitDate);
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
        changeSupport.firePropertyChange(ConfigAndroidSdk.decodeString(""), null, taskStatus);
    }

    public void setStatus(String status) {
        this.status = status;
        changeSupport.firePropertyChange(ConfigAndroidSdk.decodeString(""), null, status);
    }

    /**
     * Exposes the helper-produced name from the same call and argument that setFileName,
     * setPackageName, setTaskStatus and setStatus use.
     */
    public static String getPropertyName() {
        return ConfigAndroidSdk.decodeString("");
    }
    // 从末尾起，以两个交替的密钥逐字符异或还原字符串
    public static String decode(Object object) {

        int i = -(-4);
        int mask = i << i ^ (-(-3) << (5 >> 1) ^ 3 >> 1);
        // A non-String argument throws ClassCastException here, and null throws
        // NullPointerException at s.length().
        String s = (String) object;
        char[] chars = new char[s.length()];
        int j = (-(-3) ^ -(-5)) << -(-3) ^ 3 & 5;
        int index;
        // Starts at the last index (3 >> 1 is 1). For an empty string k is -1, the loop never runs
        // and an empty string is returned.
        int k=index = chars.length - (3 >> 1);
        int ch = (-(-3) ^ -(-5)) << -(-4) ^ (1 ^ 3 ^ -(-5)) << -(-1);
        // Each pass restores two characters moving left, the one at n with key ch, then the one
        // before it with key j. For length 3, index 2 uses ch, index 1 uses j, index 0 uses ch,
        // then the break ends the loop.
        for (; k >= 0; k = index) {
            int n=index--;
            chars[n] = (char) (s.charAt(n) ^ ch);
            if (index < 0) {
                break;
            }
            chars[index] = (char) (s.charAt(index--) ^ j);
        }
        return new String(chars);
    }
    /**
     * Because these accessors are written by hand, Lombok adds none for signType. The transient
     * field is null on a freshly loaded entity.
     */
    public SignType getSignType() {
        return signType;
    }

    public void setSignType(SignType signType) {
        this.signType = signType;
    }
    /**
     * 签名类型
     */

    @Transient
    private SignType signType;

    @Transient
    private Double signScheme;

}
