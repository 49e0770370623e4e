/*
 * Runs one HTTP request as a background task and reports its stages to a BaseTask listener through
 * publishProgress and onProgressUpdate. runInBackground reads the request and optional file
 * settings from the task parameters, publishes a prepare message and calls executeWithRetry. That
 * method loops over attempts and passes each response to handleResponse, which reads the body into
 * a file or text, follows a redirect, or throws an ErrorHandler. While the body is read,
 * onProgress throttles progress messages and reports whether to continue. Cancelling sets state to
 * CANCELLED and aborts the request; resume starts a new task with the saved parameters, and later
 * cancel or resume calls are forwarded to it.
 */
package com.qihoo.jiagu.http2;

import com.common.text.names.ProviderNames;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.net.http.FileDownloader;
import com.qihoo.jiagu.net.http.HeaderRequestFactory;
import com.qihoo.jiagu.net.http.ProgressCallback;
import com.qihoo.jiagu.net.http.RequestFactory;
import com.qihoo.jiagu.net.http.ResponseReader;
import com.qihoo.jiagu.http.retry.AbortableRequest;
import com.qihoo.jiagu.http.retry.HttpRetryHandler;
import com.qihoo.jiagu.task2.BackgroundTask;
import com.qihoo.jiagu.util2.HttpHeaders;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.zip.ZipArchive2;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.routing.RoutingSupport;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.protocol.HttpContext;

/**
 * Background task that executes an HTTP request and reports its progress and
 * result to a listener.
 */
public class RequestTask<T> extends BackgroundTask implements ProgressCallback {

    /**
     * Message types published to the listener
     */

    /** The Constant MSG_PREPARE. */
    private static final int MSG_PREPARE = 1;

    /**
     * Message codes carried in values[0]: a progress message also carries count and current, an
     * error message an ErrorHandler and its text, and a done message the HttpResponseHolder.
     */
    private static final int MSG_PROGRESS = 2;

    private static final int MSG_ERROR = 3;

    private static final int MSG_DONE = 4;

    /**
     * Created lazily in handleResponse the first time a 301 or 302 arrives.
     */
    private RequestFactory redirectPolicy;

    /**
     * Shared by every attempt and by redirected requests, because redirects re-enter
     * executeWithRetry on this same task.
     */
    private int retryCount = 0;

    /**
     * Passed to listener.updateProgress; it starts true and becomes false once a response with a
     * body starts being read.
     */
    private boolean notified = true;

    private final HttpContext context;

    private final CloseableHttpClient httpClient;

    private String filePath = null;

    /**
     * True only when runInBackground received a non-null file path.
     */
    private boolean useFile = false;

    /**
     * Requested through the task parameters and can be switched off in handleResponse depending on
     * the response headers.
     */
    private boolean resumeEnabled = false;

    private boolean keepRawBody = false;

    private AbortableRequest request;

    /** The listener. */
    private BaseTask<T> listener;

    /** The last progress time. */
    private long lastProgressTime;

    /** The retry handler. */
    private HttpRetryHandler retryHandler;

    /** The state. */
    private State state = State.CREATED;

    private final String url;

    private Object payload;

    /**
     * Saved by runInBackground so that resume can start a new task with the same arguments.
     */
    private Object[] lastParams;

    /** The task that runs this request again after a pause. */
    private RequestTask<T> resumed;

    /**
     * Instantiates a new request task.
     * 
     * @param client
     * @param ctx
     * @param url
     * @param retryPolicy
     * @param listener
     */
    public RequestTask(CloseableHttpClient client, HttpContext ctx, String url, HttpRetryHandler retryPolicy,
            BaseTask<T> listener) {
        super();
        this.httpClient = client;
        this.context = ctx;
        this.listener = listener;
        this.url = url;
        this.retryHandler = retryPolicy;
    }

    @Override
    public void cancelWithInterrupt() {
        // Set first so onProgress and onProgressUpdate stop reporting while the abort and cancel
        // below are still running.
        state = State.CANCELLED;
        if (request != null && !request.isAborted()) {
            try {
                request.abort();
            } catch (Throwable t) {
                // Failures are logged and swallowed so that the remaining cancellation steps still
                // run.
                Log.error("" + t.toString());
            }
        }
        if (!this.isCancelled()) {
            try {
                cancel(true);
            } catch (Throwable t) {
                Log.error("" + t.toString());
            }
        }
        if (listener != null) {
            listener.reset();
        }
    }

    /**
     * Executes the request, retrying it through the retry handler on failure.
     * 
     * @param request
     * @throws ErrorHandler
     */
    private HttpResponseHolder<T> executeWithRetry(HttpUriRequestBase request) throws ErrorHandler {
        IOException cause = null;
        boolean retry = true;

        while (retry) {
            // Before each attempt, when the target file already holds data, its length is written
            // into a request header; a missing or empty file leaves the request unchanged.
            if (resumeEnabled && useFile) {
                File file = new File(filePath);
                long fileLen = 0;
                if (file.isFile() && file.exists()) {
                    fileLen = file.length();
                }
                if (fileLen > 0) {
                    request.setHeader(ZipArchive2.decode(""), "" + fileLen + "");
                }
            }

            // Stays empty if the URI cannot be built.
            String oldUrl = "";
            try {
                oldUrl = request.getUri().toString();
            } catch (Exception e) {
                // the URL is only used for logging
            }

            try {
                HttpResponseHolder<T> holder = null;
                // A cancelled task makes no call and returns null; try-with-resources closes the
                // response only after handleResponse returns, which includes any redirect handled
                // inside it.
                if (!isCancelled()) {
                    try (ClassicHttpResponse response = httpClient.executeOpen(RoutingSupport.determineHost(request), request, context)) {
                        holder = handleResponse(response);
                    }
                }
                return holder;

            } catch (UnknownHostException e) {
                Log.exceptionFormatted(e, ProviderNames.decode(""), retry, oldUrl);
                cause = e;
                if (retryHandler != null) {
                    // The handler decides from the exception and the incremented attempt number
                    // whether the loop runs again.
                    retry = retryHandler.retryRequest(request, cause, ++retryCount, context);
                    Log.exceptionFormatted(e, ZipArchive2.decode(""), retry, oldUrl);
                }
            } catch (IOException e) {
                Log.exceptionFormatted(e, ProviderNames.decode(""), retry, oldUrl);
                cause = e;
                if (retryHandler != null) {
                    retry = retryHandler.retryRequest(request, cause, ++retryCount, context);
                    Log.exceptionFormatted(e, ZipArchive2.decode(""), retry, oldUrl);
                }
            } catch (NullPointerException e) {
                Log.exceptionFormatted(e, ProviderNames.decode(""), retry, oldUrl);
                cause = new IOException(e.toString(), e);
                if (retryHandler != null) {
                    retry = retryHandler.retryRequest(request, cause, ++retryCount, context);
                    Log.exceptionFormatted(e, ZipArchive2.decode(""), retry, oldUrl);
                }
            } catch (ErrorHandler e) {
                Log.exceptionFormatted(e, ProviderNames.decode(""), retry, oldUrl);
                // Status and other ErrorHandler failures are logged and rethrown without a retry.
                throw e;
            } catch (Throwable e) {
                Log.exceptionFormatted(e, ZipArchive2.decode(""), retry, oldUrl);
                cause = new IOException(e.toString(), e);
                if (retryHandler != null) {
                    retry = retryHandler.retryRequest(request, cause, ++retryCount, context);
                    Log.exceptionFormatted(e, ProviderNames.decode(""), retry, oldUrl);
                }
            }
            // Without a retry handler the loop ends after the first failed attempt.
            retry &= retryHandler != null;
        }

        // Reached only when retrying stops; cause holds the most recent failure.
        throw new ErrorHandler(cause);

    }

    /**
     * Do in background.
     * 
     * @param params
     * @return
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground(params);
    }

    public State getState() {
        return state;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Forwards to the newest resumed task if there is one, so a cancel after a resume stops the
     * request that is actually running.
     */
    public void cancel() {
        if (resumed != null) {
            resumed.cancel();
        } else {
            cancelWithInterrupt();
        }
    }

    /**
     * Pausing is a cancel; setPaused(false) does nothing, and resume must be called to run the
     * request again.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            cancel();
        }
    }

    /**
     * A cancelled task can't run again, so the same request runs in a new task.
     */
    public void resume() {
        if (resumed != null) {
            resumed.resume();
        } else if (state == State.CANCELLED && lastParams != null) {
            // Only a cancelled task with saved parameters restarts. The shared request is reset
            // before a new task, with the same listener and payload, runs it on the serial
            // executor.
            request.reset();
            resumed = new RequestTask<>(httpClient, context, url, retryHandler, listener);
            resumed.setPayload(payload);
            resumed.executeOnExecutor(BackgroundTask.serialExecutor, lastParams);
        }
    }

    /**
     * on progress.
     * 
     * @param count
     * @param current
     * @param forced
     *            the forced
     * @return true, if successful
     */
    @Override
    public boolean onProgress(long count, long current, boolean forced) {
        // Unforced reports are throttled by getClampedMode in milliseconds: with lastProgressTime
        // 1000 and a value of 500, a call at 1400 is skipped and a call at 1600 publishes and
        // moves lastProgressTime to 1600.
        if ((null != listener) && (state != State.CANCELLED)) {
            if (forced) {
                this.publishProgress(MSG_PROGRESS, count, current);
            } else {
                final long time = System.currentTimeMillis();
                if (time - lastProgressTime >= listener.getClampedMode()) {
                    lastProgressTime = time;
                    this.publishProgress(MSG_PROGRESS, count, current);
                }
            }
        }
        // Returns false after cancellation, which tells the reading code to stop.
        return state != State.CANCELLED;
    }

    /**
     * handle response.
     * 
     * @param response
     * @return
     * @throws ErrorHandler
     */
    @SuppressWarnings("unchecked")
    private HttpResponseHolder<T> handleResponse(ClassicHttpResponse response) throws ErrorHandler, IOException {
        if (response == null) {
            throw new ErrorHandler(ZipArchive2.decode(""));
        }

        // Returns null without reading if the task or the request was cancelled or aborted;
        // runInBackground then publishes nothing.
        if (!this.isCancelled()) {
            if (!request.isCancelled() && !request.isAborted()) {

                final int statusCode = response.getCode();
                if (statusCode < 300) {
                    HttpEntity entity = null;
                    T responseBody = null;

                    entity = response.getEntity();
                    if (entity != null) {
                        notified = false;
                        if (useFile) {
                            // Resume stays on only if it was requested and HttpHeaders.isTextual
                            // accepts the response; a charset is looked up only when keepRawBody
                            // is set.
                            resumeEnabled = resumeEnabled && HttpHeaders.isTextual(response);
                            final String contentCharset = keepRawBody ? HttpHeaders.getCharsetName(response) : null;
                            responseBody = (T) new FileDownloader().downloadToFile(entity, RequestTask.this, filePath,
                                    resumeEnabled, contentCharset);
                        } else {
                            responseBody = (T) new ResponseReader().readResponseText(entity, RequestTask.this, url);
                        }
                        // Consumes whatever remains of the entity after the reader returns, before
                        // the caller closes the response.
                        EntityUtils.consume(entity);
                    }
                    return new HttpResponseHolder<T>(response, responseBody, false);
                } else if (statusCode == 301 || statusCode == 302) {
                    if (redirectPolicy == null) {
                        redirectPolicy = new HeaderRequestFactory();
                    }
                    final HttpUriRequestBase redirectRequest = redirectPolicy.createRequest(response);
                    if (redirectRequest != null) {
                        // The redirect goes through executeWithRetry, so it gets the same resume
                        // header, retries and shared attempt counter.
                        return executeWithRetry(redirectRequest);
                    } else {
                        return null;
                    }
                } else if (statusCode == 416) {
                    throw new ErrorHandler(statusCode, ProviderNames.decode(""));
                } else {
                    throw new ErrorHandler(statusCode, response.getReasonPhrase());
                }
            }
        }
        return null;
    }

    /**
     * On progress update.
     * 
     * @param values
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        // Ignores messages after cancellation; each type has its length checked before its values
        // are cast, and each sets state before calling the listener.
        if (state != State.CANCELLED && values != null && values.length != 0 && listener != null) {
            switch (((Integer) values[0]).intValue()) {
            case MSG_PREPARE:
                state = State.PREPARING;
                listener.prepare();
                break;

            case MSG_PROGRESS:
                if (values.length != 3) {
                    return;
                }
                state = State.PROGRESS;
                // Values are parsed through their string form, so both Long and Integer arguments
                // are accepted.
                listener.updateProgress((Long.parseLong(String.valueOf(values[1]))), (Long.parseLong(String
                        .valueOf(values[2]))), notified);
                break;

            case MSG_ERROR:
                if (values.length != 3) {
                    return;
                }
                state = State.ERROR;
                listener.dispatch((ErrorHandler) values[1], (String) values[2]);
                break;

            case MSG_DONE:
                if (values.length != 2) {
                    return;
                }
                state = State.DONE;
                listener.execute((HttpResponseHolder<T>) values[1]);
                break;
            }
        }
    }

    /**
     * Run in background.
     * 
     * @param params
     *            the params
     * @return
     */
    protected Void runInBackground(Object... params) {
        // Nothing runs after cancellation or without parameters.
        if (state == State.CANCELLED || params == null || params.length == 0) {
            return null;
        }
        lastParams = params;

        // params[1] is an optional file path, params[2] the resume flag and params[3] the raw-body
        // flag; with three or fewer entries the response is read as text.
        if (params.length > 3) {
            this.filePath = params[1] != null ? String.valueOf(params[1]) : null;
            this.useFile = filePath != null;
            this.resumeEnabled = (Boolean) params[2];
            this.keepRawBody = (Boolean) params[3];
        }

        try {
            // params[0] must be an AbortableRequest, and it is kept so cancelWithInterrupt and
            // resume can act on it.
            request = (AbortableRequest) params[0];
            final String tempURL = request.getUri().toString();

            if (listener != null) {
                listener.setTag(tempURL);
            }

            // onProgressUpdate turns this into the PREPARING state, and the progress throttle
            // starts counting from the time recorded next.
            publishProgress(MSG_PREPARE);

            lastProgressTime = System.currentTimeMillis();

            final HttpResponseHolder<T> holder = executeWithRetry(request);

            // A null holder means cancellation or a redirect with no follow-up request, so no done
            // message is sent.
            if (holder == null) {
                return null;
            }
            publishProgress(MSG_DONE, holder);
        } catch (ErrorHandler e) {
            // Failures reach the listener as an error message, and a malformed URI is wrapped in
            // an ErrorHandler first.
            publishProgress(MSG_ERROR, e, e.toString());
        } catch (URISyntaxException e) {
            publishProgress(MSG_ERROR, new ErrorHandler(e), e.toString());
        }

        return null;
    }
}
