/*
 * Maps one row of the task_harmony_next table to a JPA entity that implements TaskRecord, and
 * notifies listeners when some fields change. Fields with Lombok setters change silently. taskId,
 * status, version, packageName, submitDate, fileName, fileSize and taskStatus have hand-written
 * setters that store the value and then fire a property-change event through the per-instance
 * changeSupport. Listeners only see changes made through those setters after they register. The
 * @Transient fields status, signType, taskSteps and changeSupport stay in memory and are not
 * written to the table.
 */
package com.qihoo.jiagu.db.entity;

import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.config.SignType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "task_harmony_next")
public class TaskHarmonyNext implements TaskRecord {

    /**
     * Primary key of the row; assigning it through setTaskId notifies registered listeners.
     */
    @Getter
    @Id
    @Column(name = "tid", nullable = false)
    private String taskId;

    @Getter
    @Setter
    @Column(name = "user_name")
    private String userName;
    @Getter
    @Column(name = "file_name")
    private String fileName;
    @Getter
    @Setter
    @Column(name = "file_path")
    private String filePath;
    @Getter
    @Setter
    @Column(name = "file_md5")
    private String fileMd5;
    @Getter
    @Column(name = "file_size")
    private String fileSize;
    @Getter
    @Column(name = "package_name")
    private String packageName;              // 包名
    @Getter
    @Column(name = "submit_date")
    private String submitDate;
    @Getter
    @Setter
    @Column(name = "sign_md5")
    private String signMd5;
    @Getter
    @Setter
    @Column(name = "harmony_next_info_key")
    private String harmonyNextInfoKey;

    @Getter
    @Column(name = "task_status")
    private int taskStatus;           // 任务状态
    @Setter
    @Getter
    @Column(name = "qid")
    private String qid;

    @Getter
    private String version;

    @Getter
    @Transient
    private String status;

    @Getter
    @Setter
    @Transient
    private SignType signType;
    @Getter
    @Setter
    @Transient
    private int taskSteps;
    @Transient
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);


    // 构造函数
    public TaskHarmonyNext() {
    }

    /**
     * Assigns fields directly rather than through the setters, so no change events fire here.
     * Several String parameters sit next to each other (qid and status, for example), so passing
     * arguments in the wrong order still compiles.
     */
    public TaskHarmonyNext(String taskId, String userName, String fileName, String filePath,
                           String fileMd5, String version, String fileSize, String packageName, String submitDate,
                           String signMd5, String harmonyNextInfoKey, int taskStatus, String qid, String status,
                           SignType signType, int taskSteps) {
        this.taskId = taskId;
        this.userName = userName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileMd5 = fileMd5;
        this.version = version;
        this.fileSize = fileSize;
        this.packageName = packageName;
        this.submitDate = submitDate;
        this.signMd5 = signMd5;
        this.harmonyNextInfoKey = harmonyNextInfoKey;
        this.taskStatus = taskStatus;
        this.qid = qid;
        this.status = status;
        this.signType = signType;
        this.taskSteps = taskSteps;
    }

    /**
     * Static; returns whatever BaseVipInfo decodes from the literal and reads no instance state.
     */
    public static String defaultValue() {
        return BaseVipInfo.decodeXorString("");
    }

    public void setTaskId(String value) {
        this.taskId = value;
        // The old value is always passed as null, so PropertyChangeSupport never treats the change
        // as a no-op; listeners are notified on every call, even when the same value is set twice.
        changeSupport.firePropertyChange(VipInfo.xorDecode(""), null, value);
    }

    public void setStatus(String value) {
        this.status = value;
        changeSupport.firePropertyChange(VipInfo.xorDecode(""), null, value);
    }

    public void setVersion(String value) {
        this.version = value;
        changeSupport.firePropertyChange(VipInfo.xorDecode(""), null, value);
    }

    public void setPackageName(String value) {
        this.packageName = value;
        changeSupport.firePropertyChange(VipInfo.xorDecode(""), null, value);
    }

    public void setSubmitDate(String value) {
        this.submitDate = value;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, value);
    }

    public void setFileName(String value) {
        this.fileName = value;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, value);
    }

    public void setFileSize(String value) {
        this.fileSize = value;
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, value);
    }

    public void setTaskStatus(int value) {
        this.taskStatus = value;
        // The int is boxed to Integer to fit the Object overload, and with a null old value the
        // event fires on each call.
        changeSupport.firePropertyChange(BaseVipInfo.decodeXorString(""), null, value);
    }


    /**
     * 简单字符串异或解码
     */
    public static String decodeXor(Object obj) {
        // Unchecked cast: a non-String argument throws ClassCastException, and null throws
        // NullPointerException at length().
        String str = (String) obj;
        int keyHigh = 89; // 高位密钥
        int keyLow = 104; // 低位密钥
        int len = str.length();
        char[] charArray = new char[len];
        // 从末尾开始，交替使用两个密钥
        int k = len - 1;
        // Walks from the last index down, XOR-ing positions alternately with keyHigh and keyLow.
        // For a length-3 input, index 2 gets keyHigh, index 1 keyLow and index 0 keyHigh, so the
        // key depends on distance from the end. The output has the same length, and because XOR
        // undoes itself, decoding the result again restores the input. An empty input skips the
        // loop.
        while (k >= 0) {
            charArray[k] = (char) (str.charAt(k--) ^ keyHigh);
            // On odd lengths the keyHigh step consumes index 0, and this exit stops the keyLow
            // step from reading index -1.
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
}
