package com.qihoo.jiagu.upload;

import com.qihoo.jiagu.bean.upload.OnUploadListener;
import com.qihoo.jiagu.bean.upload.UploadError;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.network.parser.ProtectStartParser;
import com.qihoo.jiagu.network.upload.UploadRequest;
import com.qihoo.jiagu.util.Log;

class PkgToolPanel$6 implements OnUploadListener {
    final PkgToolPanel task;

    @Override
    public void onBlockError(int code, String msg) {
        Log.errorCaller(TaskIos.decodeXor(""), getClass().getSimpleName(), code, msg);
        this.task.uploadListener.reportStatus(code, msg);
    }

    @Override
    public void onSuccess(String result) {
        UploadRequest.uploadTask(this.task.uploadHost, this.task.appId, this.task.ratio, this.task.filePath, new PkgToolPanel$5(this.task, new ProtectStartParser()));
    }

    @Override
    public void onByteProgress(long curByte, long totalByte) {
        this.task.uploadListener.updateProgress(this.task.filePath, curByte, totalByte);
    }

    PkgToolPanel$6(PkgToolPanel pkgToolPanel) {
        this.task = pkgToolPanel;
    }

    @Override
    public void onError(UploadError error) {
        this.task.uploadListener.reportResult(this.task.filePath, error.getErrCode(), error.getErrMsg(), ((-(-1)) != 0));
    }

    @Override
    public void onBlockProgress(int curBlock, int totalBlock) {
    }
}
