package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.config.LoginService;
import com.qihoo.jiagu.db.dao2.HarmonyTaskService;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.Log;

class ApkTaskHandler$2 extends TransferReporter {
    final ApkTaskHandler owner;

    public ApkTaskHandler$2(final ApkTaskHandler owner, final String s, final String s2) {
        super(s, s2, owner.progress);
        this.owner = owner;
    }

    @Override
    public void reportStatus(final int code, final String s) {
        this.status = ApkStatusCodes.UPLOAD_ERROR;
        super.reportStatus(code, s);
    }

    @Override
    public void reportResult(final String url, final int n, final String s, final boolean b) {
        this.status = ApkStatusCodes.UPLOAD_ERROR;
        final String input = n + ": " + s;
        this.owner.updateStatus(super.url, this.status, input);
        super.reportResult(url, n, input, b);
        if (n == 200) {
            Log.error("鸿蒙应用加固失败: " + input);
        }
        if (b) {
            this.status = ApkStatusCodes.UPLOADING;
            this.owner.updateStatus(super.url, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
            new TaskLogger().logWithTag(super.url, this.handler, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
            this.owner.retryUpload(super.url);
        }
    }

    @Override
    public void reportMessage(final String msg, final String s) {
        this.status = ApkStatusCodes.UPLOAD_SUCCESS;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportMessage(msg, s);
        final String tag = LoginService.getInstance().getLogTag();
        Log.debug(tag, new Object[0]);
        new TaskLogger().logWithTag(super.url, this.handler, null, tag);
        final TaskHarmony task = this.owner.findTask(msg);
        if (task != null) {
            task.setHarmonyInfoKey(s);
            HarmonyTaskService.getInstance().saveSdkTask(task);
            this.owner.onUploaded(super.url);
        }
    }

    @Override
    public void reportFailure(final String s) {
        this.status = ApkStatusCodes.UPLOAD_FAILED;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportFailure(s);
    }

    @Override
    public void updateProgress(final String s, final long n, final long n2) {
        this.status = ApkStatusCodes.UPLOADING;
        this.owner.updateStatus(super.url, this.status, super.percent + "%");
        super.updateProgress(s, n, n2);
    }
}
