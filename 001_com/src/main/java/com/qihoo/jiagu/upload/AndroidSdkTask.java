package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.network.parser.sdk.SdkProtectQueryParser;

import java.io.File;
import java.util.UUID;

/**
 * 一个安卓SDK加固任务：源文件分块传到云盘后提交加固，完成后下载结果到输出目录
 */
public class AndroidSdkTask extends UploadTask<TaskAndroidSdk, SdkProtectQueryParser> {

    public AndroidSdkTask(String taskId) {
        this.filePath = taskId;
        this.platformType = ProductType.ANDROID_SDK.getCode();
    }

    public void init(TaskAndroidSdk task, String outputPath) {
        this.region = task.getFilePath();
        this.fileName = task.getFileName();
        this.uploadHost = task.getFileName();
        this.uploadToken2 = UUID.randomUUID().toString();
        this.appInfoKey = task.getSdkInfoKey();
        bindTask(task, outputPath + File.separator);
    }
}
