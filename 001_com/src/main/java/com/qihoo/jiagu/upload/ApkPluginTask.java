package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;

/**
 * 一个APK插件加固任务
 */
public class ApkPluginTask extends PkgToolPanel<TaskApkPlugin> {

    public ApkPluginTask(String taskId) {
        super(taskId, ProductType.APK_PLUGIN);
    }

    public void init(TaskApkPlugin task, String recordedPath, String outputPath) {
        init(task, task.getFilePath(), recordedPath, outputPath);
        this.appInfoKey = task.getApkPluginInfoKey();
    }
}
