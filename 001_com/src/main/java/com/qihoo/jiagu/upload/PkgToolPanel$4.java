package com.qihoo.jiagu.upload;

import com.qihoo.jiagu.bean.upload.liveCloud.FileKeyGenerator;
import com.qihoo.jiagu.bean.upload.liveCloud.FileRecorder;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.ChannelGetParser;

import java.io.File;

class PkgToolPanel$4 extends ParserCallback<ChannelGetParser> {
    final PkgToolPanel task;
    final String token;

    PkgToolPanel$4(PkgToolPanel pkgToolPanel, ChannelGetParser channelGetParser, String token) {
        super(channelGetParser);
        this.task = pkgToolPanel;
        this.token = token;
    }

    @Override
    public void onParsed(ChannelGetParser response) {
        if (response.getErrorCode() != 0) {
            this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), true);
            return;
        }
        this.task.uploadHost = this.token;
        try {
            this.task.uploadEvents.put(this.task.filePath, LCUpload.startUpload(new File(this.task.appId), this.token,
                    new PkgToolPanel$6(this.task), new FileRecorder(this.task.outputPath), new FileKeyGenerator()));
        } catch (Exception e) {
            this.task.uploadListener.reportResult(this.task.filePath, 0, e.toString(), true);
        }
    }

    @Override
    public void onError(int code, String msg) {
        this.task.uploadListener.reportResult(this.task.filePath, code, msg, true);
    }
}
