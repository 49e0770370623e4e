/*
 * Callback contract for one HTTP exchange: onSent gets the uploaded byte count, and onError gets
 * either an HTTP status or one of these negative codes.
 */
package com.qihoo.jiagu.bean.upload.http;

public interface HttpCallBack {
    void onResponse(String response);
    void onSent(int length);
    void onError(int errorCode, String errMsg);

    //异常状态码
    int CODE_REQUEST_FAILED  = -604;      //请求执行失败
    int CODE_RESPONSE_ERROR  = -606;      //解析服务端返回失败
    int CODE_NETWORK_ERROR   = -602;      //上传执行网络问题
    int CODE_IO_ERROR        = -607;        //上传执行IO问题
    int CODE_CANCELLED       = -603;        //终止上传返回状态码
    int CODE_UPLOAD_ERROR    = -605;//上传执行异常
}
