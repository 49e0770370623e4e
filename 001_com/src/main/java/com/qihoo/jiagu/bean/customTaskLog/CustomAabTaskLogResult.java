/*
 * Task-log result for an AAB task: adds package name, version and signature MD5 to the base
 * fields, built either empty and then filled with setters, or through the full constructor.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomAabTaskLogResult extends BaseTaskLogResult {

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
     * Has package visibility only, so code outside this package must use the no-arg constructor;
     * the first seven arguments go to the base in its field order.
     */
    CustomAabTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String packageName, String version, String signMd5) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.packageName = packageName;
        this.version = version;
        this.signMd5 = signMd5;
    }
}
