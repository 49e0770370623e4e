package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.download.base.TaskLogger;

import java.io.File;

class ApkTaskHandler$3 extends TransferNotifier {
    final ApkTaskHandler owner;

    public ApkTaskHandler$3(final ApkTaskHandler owner, final String s, final String s2) {
        super(s, s2, owner.progress);
        this.owner = owner;
    }

    @Override
    public void updateProgress(final String s, final long n, final long n2, final boolean b) {
        this.status = ApkStatusCodes.DOWNLOADING;
        this.owner.updateStatus(super.url, this.status, super.percent + "%");
        super.updateProgress(s, n, n2, b);
    }

    @Override
    public void reportResult(final String url, final int n, final String s, final boolean b) {
        this.status = ApkStatusCodes.DOWNLOAD_ERROR;
        final String input = n + ": " + s;
        this.owner.updateStatus(super.url, this.status, input);
        super.reportResult(url, n, input, b);
        if (b) {
            this.status = ApkStatusCodes.DOWNLOADING;
            this.owner.updateStatus(super.url, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0b\u8f7d");
            new TaskLogger().logWithTag(super.url, this.handler, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0b\u8f7d");
            this.owner.retryDownload(super.url);
        }
    }

    @Override
    public void reportFailure(final String s) {
        this.status = ApkStatusCodes.DOWNLOAD_FAILED;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportFailure(s);
    }

    @Override
    public void reportComplete(final String s, final HttpResponseHolder<File> response) {
        this.status = ApkStatusCodes.DOWNLOAD_COMPLETE;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportComplete(s, response);
        final TaskLogger taskLogger = new TaskLogger();
        if (this.owner.hasFollowUp(super.url)) {
            this.status = ApkStatusCodes.RESUBMITTED;
            this.owner.updateStatus(super.url, this.status, "");
            taskLogger.logWithTag(super.url, this.handler, this.status, AppConfig.decodeText((Object) ""));
            this.owner.startFollowUp(super.url);
            return;
        }
        this.status = ApkStatusCodes.FINISHED;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportComplete(s, response);
        this.owner.notifyTaskFinished();
    }

    @Override
    public void reportFile(final String s, final File file) {
        this.status = ApkStatusCodes.DOWNLOADED_FILE;
        this.owner.updateStatus(super.url, this.status, file.getAbsolutePath());
        super.reportFile(s, file);
    }
}
