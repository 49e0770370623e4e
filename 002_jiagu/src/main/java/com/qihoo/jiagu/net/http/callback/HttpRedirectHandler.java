/*
 * Contract for supplying the follow-up HttpRequestBase built from an HttpResponse during redirect
 * handling.
 */
package com.qihoo.jiagu.net.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpRedirectHandler {
    HttpRequestBase getDirectRequest(HttpResponse response);
}
