package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.signing.HarmonySigner;
import com.qihoo.jiagu.signing.SigningResult;
import com.qihoo.jiagu.task3.Dispatcher;

import java.io.File;
import java.util.ArrayList;

/**
 * 一个鸿蒙加固任务；下载后用配置的签名信息签名
 */
public class HarmonyNextUploadTask extends PkgToolPanel<TaskHarmonyNext> {
    private SignHarmonyInfo signInfo;

    public HarmonyNextUploadTask(String taskId) {
        super(taskId, ProductType.HARMONY_NEXT);
    }

    public void init(TaskHarmonyNext task, String recordedPath, String outputPath) {
        init(task, task.getFilePath(), recordedPath, outputPath);
        this.appInfoKey = task.getHarmonyNextInfoKey();
    }

    public void setSignInfo(SignHarmonyInfo signInfo) {
        this.signInfo = signInfo;
    }

    /**
     * 签名下载的加固结果，结果交给 group
     */
    @Override
    public void onFinish() {
        if (signInfo == null || group == null) {
            return;
        }
        String signedPath = outputPath + File.separator + "signed_" + fileName;
        SigningResult result = new Dispatcher().executeHarmonyTask(new HarmonySigner(filePath, getResultPath(), signedPath, signInfo));
        ArrayList<SigningResult> results = new ArrayList<>();
        results.add(result);
        group.addAll(filePath, results);
    }
}
