package com.qihoo.jiagu.upload;

import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.ProtectStartParser;
import com.qihoo.jiagu.util.StringUtils2;

class PkgToolPanel$5 extends ParserCallback<ProtectStartParser> {
    final PkgToolPanel task;

    public PkgToolPanel$5(PkgToolPanel pkgToolPanel, ProtectStartParser protectStartParser) {
        super(protectStartParser);
        this.task = pkgToolPanel;
    }

    @Override
    public void onError(int code, String msg) {
        this.task.uploadListener.reportResult(this.task.filePath, code, msg, (2 & 5) != 0);
    }

    @Override
    public void onParsed(ProtectStartParser response) {
        if (response.getErrorCode() == 0) {
            this.task.appInfoKey = response.getAppInfoKey();
            if (!StringUtils2.isBlank(this.task.appInfoKey)) {
                this.task.uploadListener.reportMessage(this.task.filePath, this.task.appInfoKey);
                return;
            } else {
                this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), (3 ^ 3) != 0);
                return;
            }
        }
        this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), (2 & 5) != 0);
    }
}
