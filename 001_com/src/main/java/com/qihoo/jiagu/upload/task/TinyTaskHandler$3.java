package com.qihoo.jiagu.upload.task;

import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.ui.table.TransferStatus;

import java.io.File;

class TinyTaskHandler$3 extends TransferNotifier {
    final TinyTaskHandler owner;

    @Override
    public void reportFailure(final String s) {
        this.status = TransferStatus.DOWNLOAD_FAILED;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportFailure(s);
    }

    @Override
    public void reportFile(final String s, final File file) {
        this.status = TransferStatus.DOWNLOADED_FILE;
        this.owner.updateStatus(super.url, this.status, file.getAbsolutePath());
        super.reportFile(s, file);
    }

    @Override
    public void reportComplete(final String s, final HttpResponseHolder<File> response) {
        this.status = TransferStatus.DOWNLOAD_COMPLETE;
        this.owner.updateStatus(super.url, this.status, "");
        this.status = TransferStatus.FINISHED;
        this.owner.updateStatus(super.url, this.status, "");
        super.reportComplete(s, response);
        this.owner.notifyTaskFinished();
    }

    @Override
    public void reportResult(final String s, final int n, final String s2, final boolean b) {
        this.status = TransferStatus.DOWNLOAD_ERROR;
        final String message = n + ": " + s2;
        this.owner.updateStatus(super.url, this.status, message);
        super.reportResult(s, n, message, b);
    }

    @Override
    public void updateProgress(final String s, final long n, final long n2, final boolean b) {
        this.status = TransferStatus.DOWNLOADING;
        this.owner.updateStatus(super.url, this.status, super.percent + "%");
        super.updateProgress(s, n, n2, b);
    }

    public TinyTaskHandler$3(final TinyTaskHandler owner, final String s) {
        super(s, owner.progress);
        this.owner = owner;
    }
}
