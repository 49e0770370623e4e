package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.network.parser.ios.IosProtectQueryParser;

import java.io.File;
import java.util.UUID;

/**
 * 一个iOS加固任务：源文件分块传到云盘后提交加固，完成后下载结果到输出目录
 */
public class IosTask extends UploadTask<TaskIos, IosProtectQueryParser> {

    public IosTask(String taskId) {
        this.filePath = taskId;
        this.platformType = ProductType.IOS.getCode();
    }

    public void init(TaskIos task, String outputPath) {
        this.region = task.getFilePath();
        this.fileName = task.getFileName();
        this.uploadHost = task.getFileName();
        this.uploadToken2 = UUID.randomUUID().toString();
        this.appInfoKey = task.getIosInfoKey();
        bindTask(task, outputPath + File.separator);
    }
}
