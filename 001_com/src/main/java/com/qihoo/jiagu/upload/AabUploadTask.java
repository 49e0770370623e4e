package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskAab;

/**
 * 一个AAB加固任务
 */
public class AabUploadTask extends PkgToolPanel<TaskAab> {
    private SignInfo signInfo;

    public AabUploadTask(String taskId) {
        super(taskId, ProductType.AAB);
    }

    public void init(TaskAab task, String recordedPath, String outputPath) {
        init(task, task.getFilePath(), recordedPath, outputPath);
        this.appInfoKey = task.getAabInfoKey();
    }

    public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
    }

    /**
     * 用签名配置签名下载的加固结果
     */
    @Override
    public void onFinish() {
        sign(signInfo);
    }
}
