package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.config.HarmonyNextConfigHandler;
import com.qihoo.jiagu.db.dao2.TaskHarmonyNextService;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.Log;

class DownloadTaskManager$4 extends TransferReporter {
    final DownloadTaskManager manager;

    public DownloadTaskManager$4(DownloadTaskManager manager, String url, String label) {
        super(url, label, manager.progress);
        this.manager = manager;
    }

    @Override
    public void reportFailure(String message) {
        status = ApkStatusCodes.UPLOAD_STOPPED;
        manager.updateStatus(url, status, "");
        super.reportFailure(message);
    }

    @Override
    public void updateProgress(String label, long receivedSize, long totalSize) {
        status = ApkStatusCodes.UPLOADING;
        manager.updateStatus(url, status, percent + "%");
        super.updateProgress(label, receivedSize, totalSize);
    }

    @Override
    public void reportStatus(int code, String message) {
        status = ApkStatusCodes.UPLOAD_FAILED;
        super.reportStatus(code, message);
    }

    @Override
    public void reportMessage(String label, String message) {
        status = ApkStatusCodes.UPLOAD_COMPLETE;
        manager.updateStatus(url, status, "");
        super.reportMessage(label, message);

        String deviceModel = HarmonyNextConfigHandler.getInstance().getDeviceModel();
        String systemVersion = HarmonyNextConfigHandler.getInstance().getSystemVersion();

        Log.infoCaller(deviceModel, new Object[0]);
        Log.infoCaller(systemVersion, new Object[0]);

        String deviceMessage = deviceModel + "\n" + DateUtils.formatNow() + " " + systemVersion;
        new TaskLogger().logWithTag(url, handler, null, deviceMessage);

        TaskHarmonyNext taskHarmonyNext = manager.findTask(label);
        if (taskHarmonyNext != null) {
            taskHarmonyNext.setHarmonyNextInfoKey(message);
            TaskHarmonyNextService.getInstance().saveTaskNext(taskHarmonyNext);
            manager.onUploaded(url);
        }
    }

    @Override
    public void reportResult(String label, final int resultCode, String message, boolean useProxy) {
        status = ApkStatusCodes.UPLOAD_FAILED;
        message = resultCode + ": " + message;

        manager.updateStatus(url, status, message);
        super.reportResult(label, resultCode, message, useProxy);

        if (resultCode == 200) {
            Log.error("鸿蒙应用加固失败: " + message);
        }

        if (useProxy) {
            status = ApkStatusCodes.UPLOADING;
            manager.updateStatus(url, status, "使用代理重试上传");

            new TaskLogger().logWithTag(url, handler, status, "使用代理重试上传");
            manager.retryUpload(url);
        }
    }
}
