package com.qihoo.jiagu.upload.task;

import com.qihoo.jiagu.config.AndroidSdkConfigHandler;
import com.qihoo.jiagu.db.dao2.TaskAndroidSdkRepository;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.ui.table.TransferStatus;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.Log;

class SdkTaskHandler$1 extends TransferReporter {
    final SdkTaskHandler owner;

    public SdkTaskHandler$1(final SdkTaskHandler owner, final String url) {
        super(url, owner.progress);
        this.owner = owner;
    }

    @Override
    public void reportStatus(final int code, final String msg) {
        this.status = TransferStatus.UPLOAD_ERROR;
        super.reportStatus(code, msg);
    }

    @Override
    public void reportResult(final String s, final int n, final String s2, final boolean b) {
        this.status = TransferStatus.UPLOAD_ERROR;
        final String message = n + ": " + s2;
        this.owner.updateStatus(super.url, this.status, message);
        super.reportResult(s, n, message, b);
    }

    @Override
    public void updateProgress(final String s, final long n, final long n2) {
        this.status = TransferStatus.UPLOADING;
        this.owner.updateStatus(super.url, this.status, super.percent + "%");
        super.updateProgress(s, n, n2);
    }

    @Override
    public void reportMessage(final String msg, final String s) {
        this.status = TransferStatus.UPLOAD_SUCCESS;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportMessage(msg, s);
        final String tag = AndroidSdkConfigHandler.getInstance().getLogTag();
        Log.debug(tag, new Object[0]);
        new TaskLogger().logWithTag(super.url, this.handler, null, tag);
        final TaskAndroidSdk task = this.owner.findTask(msg);
        if (task != null) {
            task.setSdkInfoKey(s);
            TaskAndroidSdkRepository.getInstance().saveSdkTaskDefault(task);
            this.owner.onUploaded(super.url);
        }
    }

    @Override
    public void reportFailure(final String s) {
        this.status = TransferStatus.UPLOAD_FAILED;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportFailure(s);
    }
}
