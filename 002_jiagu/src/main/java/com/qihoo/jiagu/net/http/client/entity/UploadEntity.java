/*
 * Lets an upload entity accept a RequestCallBackHandler for progress updates.
 */
package com.qihoo.jiagu.net.http.client.entity;

import com.qihoo.jiagu.net.http.callback.RequestCallBackHandler;

public interface UploadEntity {

    public void setCallBackHandler(RequestCallBackHandler callBackHandler);
}
