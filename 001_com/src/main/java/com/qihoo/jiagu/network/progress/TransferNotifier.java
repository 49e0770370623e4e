package com.qihoo.jiagu.network.progress;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.config.Described;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.http2.HttpResponseHolder;

import java.io.File;

/**
 * 下载进度和结果的回调。url 是任务ID；子类先设置 status 再调用父类方法，
 * 设置了产品类型 handler 时父类把 status 记进任务日志。
 */
public class TransferNotifier {
    protected String url;
    protected String path;
    protected ProductType handler;
    protected Described status;
    protected int percent;

    public TransferNotifier() {
    }

    public TransferNotifier(String url, ProductType handler) {
        this(url, "", handler);
    }

    public TransferNotifier(String url, String path, ProductType handler) {
        this.url = url;
        this.path = path;
        this.handler = handler;
    }

    static int toPercent(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, current * 100 / total));
    }

    /** 下载被取消 */
    public void onStart(String tag) {
    }

    /** 下载开始 */
    public void reportFailure(String tag) {
        log(null);
    }

    public void updateProgress(String tag, long total, long current, boolean done) {
        percent = toPercent(current, total);
    }

    public void reportResult(String tag, int code, String message, boolean retry) {
        log(message);
    }

    /** 本地文件已是完整的下载结果 */
    public void reportFile(String tag, File file) {
        log(null);
    }

    public void reportComplete(String tag, HttpResponseHolder<File> response) {
        percent = 100;
        log(null);
    }

    private void log(String message) {
        if (handler != null && status != null) {
            new TaskLogger().logWithTag(url, handler, status, message);
        }
    }
}
