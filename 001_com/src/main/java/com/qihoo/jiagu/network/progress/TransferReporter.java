package com.qihoo.jiagu.network.progress;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.config.Described;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.Log;

/**
 * 上传进度和结果的回调。url 是任务ID；子类先设置 status 再调用父类方法，
 * 设置了产品类型 handler 时父类把 status 记进任务日志。
 */
public class TransferReporter {
    protected String url;
    protected String path;
    protected ProductType handler;
    protected Described status;
    protected int percent;

    public TransferReporter() {
    }

    public TransferReporter(String url, ProductType handler) {
        this(url, "", handler);
    }

    public TransferReporter(String url, String path, ProductType handler) {
        this.url = url;
        this.path = path;
        this.handler = handler;
    }

    /** 上传开始 */
    public void onStart(String tag) {
    }

    /** 上传被取消 */
    public void reportFailure(String tag) {
        log(null);
    }

    public void updateProgress(String tag, long current, long total) {
        percent = TransferNotifier.toPercent(current, total);
    }

    /** 分块上传中单块出错，分块上传自己会重试 */
    public void reportStatus(int code, String message) {
        Log.error(url + " " + code + ": " + message);
    }

    public void reportResult(String tag, int code, String message, boolean retry) {
        log(message);
    }

    /** 上传完成，infoKey 是服务端记录这次上传的键 */
    public void reportMessage(String tag, String infoKey) {
        percent = 100;
        log(null);
    }

    public void resetSentCache() {
        percent = 0;
    }

    private void log(String message) {
        if (handler != null && status != null) {
            new TaskLogger().logWithTag(url, handler, status, message);
        }
    }
}
