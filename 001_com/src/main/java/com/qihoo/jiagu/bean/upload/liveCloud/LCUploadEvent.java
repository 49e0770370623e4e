/*
 * Single no-argument callback; LCUploadManager implements it with an empty body.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

/**
 * 云分发回掉接口
 */
public interface LCUploadEvent {
    void onEvent();
}
