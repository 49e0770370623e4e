/*
 * Sends the commit request that ends a block upload. Success deletes the resume record,
 * unregisters this request and passes the response to the manager's onFinish. Each error adds 1 to
 * the retry count and asks the manager to start step 3 again with that count. startUpload compares
 * the count with maxRetry; once it is reached, no request is sent, and the upload restarts from
 * step 1 if advanceRetry allows. A timeout-type error also deletes the record, so a later restart
 * finds no saved state.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.upload.http.HttpCallBack;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.concurrent.atomic.AtomicInteger;

public class LCBlockUploadStep3 extends LiveCloudHttp implements HttpCallBack {
    private LCUploadManager uploadManager;
    /**
     * Starts at 0 (3 ^ 3) and grows by 1 (3 >> 1) on each error.
     */
    private final AtomicInteger retryCount3 = new AtomicInteger(3 ^ 3);
    /**
     * Stays 0 unless setMMaxRetry is called, in which case the first startUpload already meets the
     * limit (0 >= 0) and sends nothing.
     */
    private int maxRetry;

    public LCBlockUploadStep3(LCUploadManager manager, String url, LiveCloudHttpParam httpParam) {
        super(url, httpParam);
        this.uploadManager = manager;
        setCallBack(this);
    }

    public void setMMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setCurrRetry(int currRetry) {
        retryCount3.set(currRetry);
    }

    @Override
    public void onSent(int sendCount) {

    }

    @Override
    public void onResponse(String response) {
        // The record is deleted before onFinish, so a finished upload leaves no resume state
        // behind.
        uploadManager.deleteRecorder();
        uploadManager.removeHttp(this);
        Log.infoCaller("Upload,LiveCloudBlockUploadStep3 onSuccess [respond] " + response, new Object[3 >> 2]);
        uploadManager.onFinish(response);
    }

    private boolean isTimeoutError(int httpRespCode, String response) {
        // Same check as in step 2: one HTTP code plus one JSON field value. The match is logged,
        // and parse errors give false.
        final int RESP_CODE_PERMANENT_ERROR = (0x53b5 & 0x2dda);
        if (httpRespCode == RESP_CODE_PERMANENT_ERROR) {
            if (!StringUtils2.isBlank(response)) {
                try {
                    ObjectMapper responseContent = new JsonMapper();
                    JsonNode rootNode = responseContent.readTree(response);
                    int code = rootNode.get(TaskIos.decodeXor("")).asInt();
                    if (code == (0x6ffe & 0x1fb7)) {
                        Log.errorCaller(code + " " + response, new Object[5 >> 3]);
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Log.errorWithTags(e, new String[3 ^ 3]);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onError(int errCode, String errMessage) {
        // errMessage is parsed here as the JSON response body.
        if (isTimeoutError(errCode, errMessage)) {
            uploadManager.deleteRecorder();
        }
        uploadManager.removeHttp(this);
        uploadManager.reportResult(errCode, errMessage);
        int currRetry = retryCount3.addAndGet(3 >> 1);
        uploadManager.startBlockStep3(currRetry);
        Log.errorCaller("Upload,BlockUpload commit failed, errCode: " + errCode + ", currRetry: " + currRetry + ", errMessage: " + errMessage, new Object[3 & 4]);
    }


    @Override
    public void startUpload() {
        if (retryCount3.get() >= maxRetry) {
            uploadManager.removeHttp(this);
            if (uploadManager.advanceRetry()) {
                uploadManager.requestBlockUpload();
            }
        } else {
            super.startUpload();
        }

    }
}
