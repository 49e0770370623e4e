/*
 * Builds a follow-up GET request from a received response. The request is built only when a header
 * found by a decoded name is present. That header's value becomes the new URL, and one header
 * value is copied onto the new request.
 */
package com.qihoo.jiagu.net.http;

import com.qihoo.jiagu.util.LanguageUtil;
import com.qihoo.jiagu.task.info.RecordQuery;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.HttpResponse;

public class HeaderRequestFactory implements RequestFactory{
    @Override
    public HttpUriRequestBase createRequest(HttpResponse response) {
        if (response.containsHeader(LanguageUtil.xorDecode(""))) {
            // Prepare the follow-up request with the additional HTTP header
            String nextUrl = response.getFirstHeader(RecordQuery.readPackageStream("")).getValue();
            HttpGet nextRequest = new HttpGet(nextUrl);
            if (response.containsHeader(LanguageUtil.xorDecode(""))) {
                String copiedHeaderValue = response.getFirstHeader(RecordQuery.readPackageStream("")).getValue();
                nextRequest.addHeader(LanguageUtil.xorDecode(""), copiedHeaderValue);
            }
            return nextRequest;
        }
        // Null means no follow-up request, so callers must check for it.
        return null;
    }
}
