package com.qihoo.jiagu.upload;

import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.ChannelGetParser;
import com.qihoo.jiagu.network.parser.upload.UploadTokenParser;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;

class PkgToolPanel$8 extends ParserCallback<UploadTokenParser> {
    final PkgToolPanel task;

    @Override
    public void onParsed(UploadTokenParser response) {
        if (response.getErrorCode() == 0) {
            RequestParams requestParams = Bootstrap.createConfig();
            requestParams.put(BrowserLauncher.decode((Object) ""), Update.decodeString(""));
            requestParams.put(BrowserLauncher.decode((Object) ""), GlobalConfig.SUFFIX_PATH);
            requestParams.put(Update.decodeString(""), GlobalConfig.currentUser);
            this.task.downloadManager.requestWithParams(DownloadType.CHANNEL, ServerUrls.uploadChannelUrl, requestParams, new PkgToolPanel$4(this.task, new ChannelGetParser(), response.getToken()));
            return;
        }
        this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), 5 >> 2 != 0);
    }

    @Override
    public void onError(int code, String msg) {
        this.task.uploadListener.reportResult(this.task.filePath, code, msg, -(-1) != 0);
    }

    public PkgToolPanel$8(PkgToolPanel pkgToolPanel, UploadTokenParser uploadTokenParser) {
        super(uploadTokenParser);
        this.task = pkgToolPanel;
    }

    @Override
    public void onFailure() {
        this.task.uploadListener.reportFailure(this.task.filePath);
    }
}
