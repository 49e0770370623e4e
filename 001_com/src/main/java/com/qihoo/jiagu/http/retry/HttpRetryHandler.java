/*
 * Decides whether the Apache HttpClient 5 classic client may re-send a request after an I/O
 * exception. The exception overload of retryRequest runs its checks in order: null arguments, a
 * zero or exhausted retry budget, listed exception classes, SSL and unknown-host failures, and
 * then the method of the request held in the client context. If every check lets the request
 * through, it blocks the calling thread for the fixed interval and then returns true.
 * Response-based retries are always declined, so only I/O failures can lead to a retry.
 */
package com.qihoo.jiagu.http.retry;

import com.base.text.codec.IdKeys;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;

public class HttpRetryHandler implements HttpRequestRetryStrategy {

    //默认重试次数
    private final int maxRetries;
    //允许重试的请求方法
    private static final List<String> retryMethods;
    //请求重试间隔
    private static final int retryInterval = 60000;
    //异常情况分类处理
    private static final HashSet<Class<?>> retryExceptions;

    static {
        retryExceptions = new HashSet<Class<?>>();
        // Methods are later compared with the request's method by exact, case-sensitive string
        // equality, so the DownloadType strings must match what getMethod returns.
        retryMethods = List.of(DownloadType.GET.toString(), DownloadType.POST.toString());
        // The lookup uses contains(e.getClass()), so only the exact classes listed here match;
        // subclasses such as SocketTimeoutException are not matched by this set.
        retryExceptions.add(InterruptedIOException.class);
        retryExceptions.add(SSLHandshakeException.class);
    }

    @Override
    public boolean retryRequest(HttpRequest httpRequest, IOException e, int retryCount, HttpContext httpContext) {

        if (httpRequest == null || e == null || httpContext == null) {
            return false;
        }

        boolean result = true;
        if (maxRetries == 0) {
            //0 表示不重试
            return false;
        } else {
            //retryCount > maxRetries 表示达到了重试次数的上限
            result = !(retryCount > this.maxRetries);
        }

        if (result && retryExceptions.contains(e.getClass())) {
            //这些异常不重试
            result = false;
        }

        // These exception checks return false whatever result holds, so they take precedence over
        // the count and the method checks below.
        if (e instanceof SSLHandshakeException) {
            Log.errorFormatted(IdKeys.decodeString(""), e.toString());
            return false;
        }

        if (e instanceof UnknownHostException) {
            Log.errorFormatted(ListUtils.decodeString(""), e.toString());
            return false;
        }

        // This check comes after the handshake one, so it catches the SSL failures that the
        // handshake branch does not.
        if (e instanceof SSLException) {
            Log.errorFormatted(IdKeys.decodeString(""), e.toString());
            return false;
        }

        // 仅对允许的请求方法重试
        if (result) {
            try {
                // castOrCreate either uses the given context as an HttpClientContext or wraps it,
                // so getRequest reads the request stored for the current execution.
                HttpClientContext clientContext = HttpClientContext.castOrCreate(httpContext);
                HttpRequest request = clientContext.getRequest();
                if (request != null) {
                    // A request that is not an HttpUriRequestBase leaves result unchanged, so its
                    // method is never checked.
                    if (request instanceof HttpUriRequestBase) {
                        HttpUriRequestBase base = (HttpUriRequestBase) request;
                        if (StringUtils2.isBlankString(base.getMethod(), true)) {
                            result = false;
                        } else {
                            result = (retryMethods.contains(base.getMethod()));
                        }
                    }
                } else {
                    result = false;
                    Log.error("");
                }
            } catch (Exception ee) {
                result = false;// 出错则不重试
                Log.error("" + ee.toString());
            }
        }

        if (result) {
            try {
                // With retryInterval at 60000 ms, every approved retry holds the executing thread
                // for 60 seconds before the client re-sends.
                Thread.sleep(retryInterval);
            } catch (InterruptedException e1) {
                // Restores the interrupt flag so that callers can still see the interruption, and
                // declines the retry.
                Thread.currentThread().interrupt();
                result = false;
                Log.error("" + e1.toString());
            }
        }

        return result;
    }

    @Override
    public boolean retryRequest(HttpResponse httpResponse, int i, HttpContext httpContext) {
        return false;
    }

    @Override
    public TimeValue getRetryInterval(HttpResponse httpResponse, int i, HttpContext httpContext) {
        return null;
    }

    /**
     * A maxRetries of 0 turns off retries entirely through the early return in retryRequest.
     */
    public HttpRetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
