package com.qihoo.jiagu.upload.manager;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.config.ApkVipConfig;
import com.qihoo.jiagu.db.dao2.ApkTaskService;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.Log;

class ApkTaskManager$2 extends TransferReporter {

    final ApkTaskManager manager;
    public ApkTaskManager$2(ApkTaskManager manager, String apkPath, String url) {
        super(apkPath, url, manager.handler);
        this.manager = manager;
    }

    @Override
    public void updateProgress(String uploadUid, long sent, long total) {
        status = ApkStatusCodes.UPLOADING;
        manager.updateStatus(url, status, percent + "%");
        super.updateProgress(uploadUid, sent, total);
    }

    @Override
    public void reportStatus(int statusCode, String uploadUid) {
        status = ApkStatusCodes.UPLOAD_ERROR;
        super.reportStatus(statusCode, uploadUid);
    }

    @Override
    public void reportMessage(String notice, String stepCode) {
        status = ApkStatusCodes.UPLOADED;
        manager.updateStatus(url, status, "");
        super.reportMessage(notice, stepCode);
        String description = ApkVipConfig.getInstance().formatDescription();
        String reason = ApkVipConfig.getInstance().getReason();
        Log.infoCaller(description, new Object[0]);
        Log.infoCaller(reason, new Object[0]);
        String stopMsg = description + "\n" + DateUtils.formatNow() + " " + reason;
        new TaskLogger().logWithTag(url, handler, null, stopMsg);
        TaskApk task = manager.findTask(notice);
        if (task != null) {
            resetSentCache();
            task.setApkInfoKey(stepCode);
            ApkTaskService.getInstance().existsApk(task);
            manager.onUploaded(url);
        }
    }

    @Override
    public void reportResult(String notice, int statusCode, String uploadUid, boolean needRetry) {
        status = ApkStatusCodes.UPLOAD_ERROR;
        uploadUid = statusCode + ": " + uploadUid;
        manager.updateStatus(url, status, uploadUid);
        super.reportResult(notice, statusCode, uploadUid, needRetry);
        if (statusCode == 200) {
            Log.error("" + uploadUid);
        }
        if (needRetry) {
            status = ApkStatusCodes.UPLOADING;
            manager.updateStatus(url, status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
            new TaskLogger().logWithTag(url, handler, status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
            resetSentCache();
            manager.retryUpload(url);
        }
    }

    @Override
    public void reportFailure(String uploadUid) {
        status = ApkStatusCodes.UPLOAD_FAILED;
        manager.updateStatus(url, status, "");
        super.reportFailure(uploadUid);
    }
}
