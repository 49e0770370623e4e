package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.channel.ChannelLoader;
import com.qihoo.jiagu.channel.KeyValue;
import com.qihoo.jiagu.channel.TaskResult;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskApk;

import java.io.File;
import java.util.ArrayList;

import lombok.Setter;

/**
 * 一个APK加固任务；下载后按已配置的渠道打多渠道包
 */
public class ApkUploadTask extends PkgToolPanel<TaskApk> {
    @Setter
    private KeyValue keyValue;
    private SignInfo signInfo;
    private double signScheme;

    public ApkUploadTask(String taskId) {
        super(taskId, ProductType.APK);
    }

    public void init(TaskApk task, String recordedPath, String outputPath) {
        init(task, task.getFilePath(), recordedPath, outputPath);
        this.appInfoKey = task.getApkInfoKey();
    }

    public void setSignInfo(SignInfo signInfo, double signScheme) {
        this.signInfo = signInfo;
        this.signScheme = signScheme;
    }

    /**
     * 用签名配置签名下载的加固结果
     */
    public void sign() {
        sign(signInfo);
    }

    /**
     * 按渠道打包下载的加固结果，结果交给 keyValue
     */
    @Override
    public void onFinish() {
        ArrayList<TaskResult> results = new ArrayList<>();
        ChannelLoader loader = new ChannelLoader();
        int index = 0;
        for (ChannelInfo channel : AppState.getChannels().values()) {
            String output = outputPath + File.separator + channel.getChannelName() + "_" + fileName;
            results.add(loader.createTask(channel.getId(), getResultPath(), output, channel.getChannelKey(),
                    outputPath, channel.getChannelValue(), ++index, channel.getInFilename()));
        }
        if (keyValue != null) {
            keyValue.submit(filePath, outputPath, results);
        }
    }
}
