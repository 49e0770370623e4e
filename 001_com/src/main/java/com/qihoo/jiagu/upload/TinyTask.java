package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.network.parser.h5.H5ProtectQueryParser;

import java.io.File;
import java.util.UUID;

/**
 * 一个小程序加固任务：源文件分块传到云盘后提交加固，完成后下载结果到输出目录
 */
public class TinyTask extends UploadTask<TaskTiny, H5ProtectQueryParser> {

    public TinyTask(String taskId) {
        this.filePath = taskId;
        this.platformType = ProductType.TINY.getCode();
    }

    public void init(TaskTiny task, String outputPath) {
        this.region = task.getFilePath();
        this.fileName = task.getFileName();
        this.uploadHost = task.getFileName();
        this.uploadToken2 = UUID.randomUUID().toString();
        this.appInfoKey = task.getTinyInfoKey();
        bindTask(task, outputPath + File.separator);
    }
}
