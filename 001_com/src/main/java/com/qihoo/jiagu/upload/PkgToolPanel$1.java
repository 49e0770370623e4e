package com.qihoo.jiagu.upload;

import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.ProtectStartParser;
import com.qihoo.jiagu.network.parser.upload.UploadParser;
import com.qihoo.jiagu.network.upload.UploadRequest;

class PkgToolPanel$1 extends ParserCallback<UploadParser> {
    final PkgToolPanel task;

    @Override
    public void onParsed(UploadParser response) {
        if (response.getErrorCode() == 0) {
            PkgToolPanel task = this.task;
            task.uploadHost = response.getApkInfoKey();
            UploadRequest.uploadTask(this.task.uploadHost, this.task.appId, this.task.ratio, this.task.filePath, new PkgToolPanel$5(task, new ProtectStartParser()));
            return;
        }
        this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), (3 & 4) != 0);
    }

    @Override
    public void onError(int code, String msg) {
        this.task.uploadListener.reportResult(this.task.filePath, code, msg, 5 >> 3 != 0);
    }

    @Override
    public void onStart() {
        this.task.uploadListener.onStart(this.task.filePath);
    }

    @Override
    public void updateProgress(long contentLength, long bytesRead, boolean done) {
        this.task.uploadListener.updateProgress(this.task.filePath, bytesRead, contentLength);
    }

    public PkgToolPanel$1(PkgToolPanel pkgToolPanel, UploadParser uploadParser) {
        super(uploadParser);
        this.task = pkgToolPanel;
    }
}
