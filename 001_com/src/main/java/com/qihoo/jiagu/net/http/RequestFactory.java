/*
 * Strategy for deriving the next HTTP request from a received response.
 */
package com.qihoo.jiagu.net.http;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.HttpResponse;

public interface RequestFactory {
    HttpUriRequestBase createRequest(HttpResponse response);
}
