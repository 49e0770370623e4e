package com.qihoo.jiagu.upload;

import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.progress.TransferNotifier;

import java.io.File;

class PkgToolPanel$3 extends TransferNotifier {
    final PkgToolPanel task;

    @Override
    public void updateProgress(String path, long bytesRead, long contentLength, boolean done) {
        this.task.uploadCallback.updateProgress(path, bytesRead, contentLength, done);
    }

    @Override
    public void onStart(String path) {
        this.task.uploadCallback.onStart(path);
    }

    @Override
    public void reportFile(String path, File file) {
        this.task.uploadCallback.reportFile(path, file);
    }

    PkgToolPanel$3(PkgToolPanel pkgToolPanel) {
        this.task = pkgToolPanel;
    }

    @Override
    public void reportFailure(String path) {
        this.task.uploadCallback.reportFailure(path);
    }

    @Override
    public void reportResult(String path, int code, String msg, boolean flag) {
        this.task.uploadCallback.reportResult(path, code, msg, (3 ^ 3) != 0);
    }

    @Override
    public void reportComplete(String path, HttpResponseHolder<File> httpResponseHolder) {
        this.task.uploadCallback.reportComplete(path, httpResponseHolder);
    }
}
