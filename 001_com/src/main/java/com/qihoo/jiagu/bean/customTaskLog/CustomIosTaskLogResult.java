/*
 * Task-log result for an iOS task: adds package name, version and the application's display name,
 * in place of the signature MD5 the Android results carry.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomIosTaskLogResult extends BaseTaskLogResult {

    /**
     * 包名
     */
    @Getter
    @Setter
    private String packageName;

    /**
     * 版本号
     */
    @Getter
    @Setter
    private String version;

    /**
     * app名字
     */
    @Getter
    @Setter
    private String applicationName;

    /**
     * Package-private constructor forwarding the seven common values to the base in field order
     * before setting the three iOS-specific fields.
     */
    CustomIosTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String packageName, String version, String applicationName) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.packageName = packageName;
        this.version = version;
        this.applicationName = applicationName;
    }

}
