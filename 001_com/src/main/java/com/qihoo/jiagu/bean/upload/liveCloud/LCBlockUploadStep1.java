/*
 * Sends the first block-upload request and turns its response into the block plan. Any response
 * first clears the saved record and unregisters this request from the manager. A parsed
 * ObjectRequestResult marks step-2 URLs valid, resets counters, sets the total block count and
 * starts the parallel blocks. A blank or unparsable response restarts this step through
 * requestBlockUpload. Errors are reported each time: some are retried after five seconds, and the
 * rest are passed on as final errors.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.bean.upload.http.HttpCallBack;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ParserFactory;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 对象存储 第一步上传
 */

public class LCBlockUploadStep1 extends LiveCloudHttp implements HttpCallBack {
    private final LCUploadManager uploadManager;
    /**
     * Starts at 0 (3 & 4). In this class it is only set and read, never incremented.
     */
    private final AtomicInteger retryCount2 = new AtomicInteger(3 & 4);

    public LCBlockUploadStep1(LCUploadManager manager, String url, LiveCloudHttpParam httpParam) {
        super(url, httpParam);
        this.uploadManager = manager;
        setCallBack(this);
    }

    public void setCurrRetry(int currRetry) {
        retryCount2.set(currRetry);
    }

    @Override
    public void onSent(int sendCount) {

    }

    @Override
    public void onResponse(String response) {
        Log.infoCaller("LiveCloudBlockUploadStep1 [respond] " + response, new Object[3 & 4]);
        // The record is deleted before parsing, so even a failed parse restarts without a stale
        // record.
        uploadManager.deleteRecorder();
        uploadManager.removeHttp(this);
        if (StringUtils2.isBlank(response)) {
            uploadManager.requestBlockUpload();
            return;
        }
        ObjectRequestResult objectRequestResult = ParserFactory.createObjectRequestParser(response).getObjectRequestResult();
        if (objectRequestResult != null) {
            uploadManager.setUploadBlockStep2UrlValid(true);
            uploadManager.resetCounters();
            uploadManager.setTotalBlocks(objectRequestResult.getBlockNum());
            uploadManager.startParallelBlocks(objectRequestResult);
            return;
        }
        uploadManager.requestBlockUpload();
    }

    @Override
    public void onError(int errCode, String errMessage) {
        uploadManager.removeHttp(this);
        uploadManager.reportResult(errCode, errMessage);
        // Retries only when errCode is below the first constant and is not the second. Every other
        // code is reported as final.
        if (!(errCode >= (0x15d2 & 0x6bbd) || errCode == (~0x4c & ~0x210))) {
            try {
                // Blocks the callback thread for five seconds. Any exception, including
                // interruption, is ignored and the retry still runs.
                Thread.sleep(5000L);
                Log.warn(PushContent.decodeString(""));
            } catch (Exception ignore) {
            }
            uploadManager.requestBlockUpload();
        } else {
            uploadManager.reportError(errCode, errMessage);
        }

        Log.errorCaller("Upload, LiveCloudBlockUploadStep1 failed, errCode: " + errCode + ", errMessage: " + errMessage, new Object[3 & 4]);
    }

    @Override
    public void startUpload() {
        super.startUpload();
    }

    public int getCurrRetry() {
        return retryCount2.get();
    }

}
