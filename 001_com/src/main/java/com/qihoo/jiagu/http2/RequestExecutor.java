/*
 * Runs one HTTP request on a shared client and hands a successful response, still open, to an
 * HttpResponseStream for the caller to read. execute loops over attempts and asks the retry
 * handler after each I/O or unexpected failure whether to try again. It passes each response to
 * handleResponse, which wraps a success, follows a 301/302 by calling execute again with a new
 * request, or closes the response and throws ErrorHandler. The uri and method fields are set at
 * the start of every attempt and read by handleResponse, so the two must run in that order.
 */
package com.qihoo.jiagu.http2;

import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.net.http.HeaderRequestFactory;
import com.qihoo.jiagu.net.http.RequestFactory;
import com.qihoo.jiagu.http.retry.HttpRetryHandler;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.task.info.RecordQuery;

import java.io.IOException;

import lombok.Setter;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.routing.RoutingSupport;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;

public class RequestExecutor {
    /**
     * Attempt number given to the retry handler; it is never reset, so failures after a redirect
     * continue counting from the earlier attempts.
     */
    private int retryCount = 0;

    private final HttpContext context;

    private final HttpRetryHandler retryHandler;

    private final CloseableHttpClient client;

    @Setter
    private RequestFactory redirectPolicy;

    /**
     * Passed to every HttpResponseStream this executor creates; 60000 unless set.
     */
    @Setter
    private long timeout = 60000;

    private String uri;

    private String method;

    private final String url;

    /**
     * Walks the string from its last character backwards, XOR-ing characters with two alternating
     * keys; a non-String value throws ClassCastException.
     */
    public static String unscramble(Object value) {
        String text = (String) value;
        int length = text.length();
        char[] buf = new char[length];
        // characters are decoded from the end, alternating between two keys
        int index = length - 1;
        while (index >= 0) {
            buf[index] = (char) (text.charAt(index) ^ 7);
            index--;
            if (index < 0) {
                break;
            }
            buf[index] = (char) (text.charAt(index) ^ 121);
            index--;
        }
        return new String(buf);
    }

    /**
     * Executes the request, retrying it through the retry handler on failure.
     *
     * @param request
     * @throws ErrorHandler
     */
    public HttpResponseStream execute(HttpUriRequestBase request) throws ErrorHandler {
        IOException cause = null;
        boolean retry = true;

        while (retry) {
            try {
                // Captured per attempt because handleResponse reads them; a redirect re-enters
                // execute and overwrites them with the new request's values.
                this.uri = request.getUri().toString();
                this.method = request.getMethod();
                return handleResponse(client.executeOpen(RoutingSupport.determineHost(request), request, context));
            } catch (IOException e) {
                cause = e;
                if (retryHandler != null) {
                    // The handler decides from the exception and the incremented attempt number;
                    // without a handler the loop ends after this attempt.
                    retry = retryHandler.retryRequest(request, cause, ++retryCount, context);
                }
            } catch (ErrorHandler e) {
                // Status failures raised by handleResponse are passed up without a retry.
                throw e;
            } catch (Throwable e) {
                // Any other throwable is wrapped so that both the retry handler and the final
                // ErrorHandler receive an IOException.
                cause = new IOException(e.toString(), e);
                if (retryHandler != null) {
                    retry = retryHandler.retryRequest(request, cause, ++retryCount, context);
                }
            }
            retry &= retryHandler != null;
        }

        // Reached only after the handler declines or is absent; cause holds the most recent
        // failure.
        throw new ErrorHandler(cause);

    }

    /**
     * Instantiates a new request executor.
     *
     * @param client
     * @param ctx
     * @param url
     * @param retryhandler
     */
    public RequestExecutor(CloseableHttpClient client, HttpContext ctx, String url, HttpRetryHandler retryhandler) {
        super();
        this.client = client;
        this.context = ctx;
        this.url = url;
        this.retryHandler = retryhandler;
    }

    /**
     * handle response.
     *
     * @param response
     * @return
     * @throws ErrorHandler
     */
    private HttpResponseStream handleResponse(ClassicHttpResponse response) throws ErrorHandler, IOException {
        if (response == null) {
            throw new ErrorHandler(RecordQuery.decode(""));
        }

        final int statusCode = response.getCode();
        // Success path: the response stays open here because the returned stream reads from it.
        if (statusCode < 300) {

            final HttpResponseStream responseBody = new HttpResponseStream(response, url, this.uri,
                    this.timeout);

            responseBody.setContentType(method);

            return responseBody;

        } else if (statusCode == 301 || statusCode == 302) {
            // Defaults lazily to HeaderRequestFactory, which builds the follow-up request from
            // this response.
            if (redirectPolicy == null) {
                redirectPolicy = new HeaderRequestFactory();
            }
            final HttpUriRequestBase redirectRequest = redirectPolicy.createRequest(response);
            // Closed before recursing so the connection is released; a null request from the
            // factory yields null instead of an error.
            response.close();
            if (redirectRequest != null) {
                return execute(redirectRequest);
            } else {
                return null;
            }
        } else if (statusCode == 416) {
            response.close();
            throw new ErrorHandler(statusCode, StringUtils2.decode((Object) ""));
        } else {
            response.close();
            throw new ErrorHandler(statusCode, response.getReasonPhrase());
        }
    }

}
