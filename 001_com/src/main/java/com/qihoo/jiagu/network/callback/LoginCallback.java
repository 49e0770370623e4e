package com.qihoo.jiagu.network.callback;

/**
 * 提交结果回调
 */
public interface LoginCallback {
    void onSuccess(String response);

    void onFailure(int code, String message);
}
