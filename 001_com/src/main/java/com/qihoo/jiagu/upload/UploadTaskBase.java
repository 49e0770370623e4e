/*
 * Base for upload tasks, typed by a response parser. It holds the file path, request handler,
 * host, key, region, token, listeners and a map of upload events, and it creates its HTTP client
 * when it is built. The lifecycle hooks are empty here for subclasses to fill in. cancelUpload
 * goes through release, so an overriding release also runs on cancel.
 */
package com.qihoo.jiagu.upload;

import com.qihoo.jiagu.bean.upload.liveCloud.LCUploadEvent;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.task.TaskFactory;
import com.qihoo.jiagu.network.task.manager.DownloadManager;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;

import java.util.HashMap;

import lombok.Setter;

public abstract class UploadTaskBase<T extends AbstractIBaseParser> {
    protected String filePath;
    @Setter
    protected BaseRequest<T> requestHandler;
    protected String uploadHost;
    protected String appInfoKey;
    protected DownloadManager httpClient;
    @Setter
    protected TransferReporter uploadListener;
    @Setter
    protected TransferNotifier uploadCallback;
    protected String region;
    protected String uploadToken;
    /**
     * Keyed by string; each instance starts with its own empty map.
     */
    protected HashMap<String, LCUploadEvent> uploadEvents = new HashMap<>();

    public UploadTaskBase() {
        // Each task gets its own DownloadManager from TaskFactory, so subclasses should call this
        // constructor.
        httpClient = TaskFactory.createDownloadManager();
    }

    public void beforeUpload() {

    }

    public void afterUpload() {

    }

    public void release() {

    }

    public void reset() {

    }

    public void cancelUpload() {
        release();
    }

    public void onFinish() {
    }
}
