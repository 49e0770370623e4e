/*
 * Contract for one multipart part: its descriptor, an optional filename, streaming its bytes to an
 * OutputStream, and a MultipartEntity.CallBackInfo hook.
 */
package com.qihoo.jiagu.net.http.client.multipart.content;

import com.qihoo.jiagu.net.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {
    String getFilename();

    void writeTo(OutputStream out) throws IOException;

    void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);
}
