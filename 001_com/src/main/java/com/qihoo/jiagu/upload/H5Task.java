package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.network.parser.h5.H5ProtectQueryParser;

import java.io.File;
import java.util.UUID;

/**
 * 一个H5加固任务：源文件分块传到云盘后提交加固，完成后下载结果到输出目录
 */
public class H5Task extends UploadTask<TaskH5, H5ProtectQueryParser> {

    public H5Task(String taskId) {
        this.filePath = taskId;
        this.platformType = ProductType.H5.getCode();
    }

    public void init(TaskH5 task, String outputPath) {
        this.region = task.getFilePath();
        this.fileName = task.getFileName();
        this.uploadHost = task.getFileName();
        this.uploadToken2 = UUID.randomUUID().toString();
        this.appInfoKey = task.getH5InfoKey();
        bindTask(task, outputPath + File.separator);
    }
}
