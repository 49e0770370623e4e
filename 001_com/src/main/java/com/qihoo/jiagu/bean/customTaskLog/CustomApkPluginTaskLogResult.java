/*
 * Task-log result for an APK plugin task: carries the same package, version and signature MD5
 * fields as the APK result, plus the plugin's name, on top of the base fields.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CustomApkPluginTaskLogResult extends BaseTaskLogResult {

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
     * 插件名字
     */
    @Getter
    @Setter
    private String pluginName;

    /**
     * Only reachable inside this package; the argument order must match the base field order, then
     * package name, version, signature MD5 and plugin name.
     */
    CustomApkPluginTaskLogResult(String taskId, String fileName, String filePath, String fileMd5, String fileSize,
            String submitDate, String content, String packageName, String version, String signMd5,
            String pluginName) {
        super(taskId, fileName, filePath, fileMd5, fileSize, submitDate, content);
        this.packageName = packageName;
        this.version = version;
        this.signMd5 = signMd5;
        this.pluginName = pluginName;
    }

}
