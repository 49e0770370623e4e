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
        this.owner = owner;
        super(s, s2, owner.progress);
    }

    @Override
    public void updateProgress(final String s, final long n, final long n2, final boolean b) {
        this.percent = ApkStatusCodes.DOWNLOADING;
        this.owner.updateStatus(super.url, this.percent, super.progress + "%");
        super.updateProgress(s, n, n2, b);
    }

    @Override
    public void reportResult(final String url, final int n, final String s, final boolean b) {
        this.percent = ApkStatusCodes.DOWNLOAD_ERROR;
        final String input = n + ": " + s;
        this.owner.updateStatus(super.url, this.percent, input);
        super.reportResult(url, n, input, b);
        if (b) {
            this.percent = ApkStatusCodes.DOWNLOADING;
            this.owner.updateStatus(super.url, this.percent, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0b\u8f7d");
            new TaskLogger().logDefault(super.url, this.handler, this.percent, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0b\u8f7d");
            this.owner.context.retryDownloadLater(super.url);
        }
    }

    @Override
    public void reportFailure(final String s) {
        this.percent = ApkStatusCodes.DOWNLOAD_FAILED;
        this.owner.updateStatus(super.url, this.percent, "");
        super.reportFailure(s);
    }

    @Override
    public void reportComplete(final String s, final HttpResponseHolder<File> response) {
        this.percent = ApkStatusCodes.DOWNLOAD_COMPLETE;
        this.owner.updateStatus(super.url, this.percent, "");
        super.reportComplete(s, response);
        final TaskLogger taskLogger = new TaskLogger();
        if (this.owner.context.isEnabled(super.url)) {
            this.percent = ApkStatusCodes.RESUBMITTED;
            this.owner.updateStatus(super.url, this.percent, "");
            taskLogger.logDefault(super.url, this.handler, this.percent, AppConfig.decodeText((Object) ""));
            this.owner.context.retryFailed(super.url, super.url);
            return;
        }
        this.percent = ApkStatusCodes.FINISHED;
        this.owner.updateStatus(super.url, this.percent, "");
        super.reportComplete(s, response);
        this.owner.notifyTaskFinished();
    }

    @Override
    public void reportFile(final String s, final File file) {
        this.percent = ApkStatusCodes.DOWNLOADED_FILE;
        this.owner.updateStatus(super.url, this.percent, file.getAbsolutePath());
        super.reportFile(s, file);
    }
}
