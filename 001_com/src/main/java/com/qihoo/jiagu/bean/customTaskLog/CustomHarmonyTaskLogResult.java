/*
 * Task-log result for a Harmony task: extends the shared fields with the package name, version and
 * signature MD5.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomHarmonyTaskLogResult extends BaseTaskLogResult {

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
     * Package-private; the base receives the first seven arguments in its own field order, and the
     * last three fill this class's fields.
     */
    CustomHarmonyTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String packageName, String version, String signMd5) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.packageName = packageName;
        this.version = version;
        this.signMd5 = signMd5;
    }

}
