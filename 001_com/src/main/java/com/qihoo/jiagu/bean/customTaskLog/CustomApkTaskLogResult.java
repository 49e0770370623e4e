/*
 * Task-log result for an APK task: extends the shared base fields with the package name, version
 * and signature MD5 of the submitted file.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomApkTaskLogResult extends BaseTaskLogResult {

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
     * 签名 md5
     */
    @Getter
    @Setter
    private String signMd5;

    /**
     * Package-private; passes the seven common values to the base constructor positionally, so
     * their order must follow the base's field declarations.
     */
    CustomApkTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String packageName, String version, String signMd5) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.packageName = packageName;
        this.version = version;
        this.signMd5 = signMd5;
    }

}
