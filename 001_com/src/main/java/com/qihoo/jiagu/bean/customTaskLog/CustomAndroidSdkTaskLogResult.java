/*
 * Task-log result for an Android SDK task: adds the SDK's name, version, class name, file type and
 * note to the shared base fields.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomAndroidSdkTaskLogResult extends BaseTaskLogResult {
    /**
     * sdk 名字
     */
    @Getter
    @Setter
    private String sdkName;

    /**
     * 版本号
     */
    @Getter
    @Setter
    private String version;

    /**
     * sdk 类名
     */
    @Getter
    @Setter
    private String sdkClass;

    /**
     * 文件类型
     */
    @Getter
    @Setter
    private String fileType;

    /**
     * sdk 备注
     */
    @Setter
    @Getter
    private String sdkNote;

    /**
     * Package-private constructor: the first seven arguments are forwarded to the base's all-args
     * constructor in field order, and the remaining five fill the SDK fields in the order declared
     * above.
     */
    CustomAndroidSdkTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String sdkName, String version, String sdkClass, String fileType,
            String sdkNote) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.sdkName = sdkName;
        this.version = version;
        this.sdkClass = sdkClass;
        this.fileType = fileType;
        this.sdkNote = sdkNote;
    }

}
