/*
 * Task-log result for a HarmonyNext task: adds package name, version and signature MD5 to the base
 * fields, the same shape as the APK result.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomHarmonyNextTaskLogResult extends BaseTaskLogResult {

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
    @Setter
    @Getter
    private String signMd5;

    /**
     * Visible only within this package; all ten parameters are strings, so a swapped argument
     * compiles without error, and the first seven must follow the base field order.
     */
    CustomHarmonyNextTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String packageName, String version, String signMd5) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.packageName = packageName;
        this.version = version;
        this.signMd5 = signMd5;
    }
}
