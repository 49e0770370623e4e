/*
 * Wraps Apache HttpClient 5 for blocking requests, queued asynchronous requests and file
 * downloads. Each request method checks the URL and wraps it in an AbortableRequest. It then gets
 * a newly built pooled CloseableHttpClient from getHttpClient and hands it to a RequestExecutor
 * (blocking) or a RequestTask run on the SerialExecutor (asynchronous). The client goes with the
 * shared HttpContext, the UTF-8 charset name and the single HttpRetryHandler. setSession swaps the
 * cookie store and context that later requests pick up.
 */
package com.qihoo.jiagu.http;

import com.qihoo.jiagu.bean.VersionReleaseInfo;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.http2.HttpResponseStream;
import com.qihoo.jiagu.http2.RequestExecutor;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.http2.RequestTask;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.http.retry.AbortableRequest;
import com.qihoo.jiagu.http.retry.HttpRetryHandler;
import com.qihoo.jiagu.task2.SerialExecutor;
import com.qihoo.jiagu.network.ip.IpChecker;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.DnsResolver;
import org.apache.hc.client5.http.SystemDefaultDnsResolver;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.ManagedHttpClientConnectionFactory;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.http.protocol.HttpCoreContext;
import org.apache.hc.core5.pool.PoolConcurrencyPolicy;
import org.apache.hc.core5.pool.PoolReusePolicy;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

public class HttpRequestClient {
    // user-agent
    private final String userAgent;
    // 设置连接建立 的超时时间
    private final int connectTimeout;
    // 网络连接没有数据的阻塞时间
    private final int socketTimeout;
    // 线程池中的任务队列
    private final SerialExecutor requestHandler;
    // 失败重试
    private final HttpRetryHandler retryStrategy;
    /**
     * Read each time a client is built, so a store set through setSession applies to clients built
     * after it. When it is null, no default cookie store is installed.
     */
    private CookieStore cookieStore;
    /**
     * The same context object is given to every RequestExecutor and RequestTask, so concurrent
     * requests share it until setSession replaces the reference.
     */
    private HttpContext httpContext;
    /**
     * Consulted only in createLegacyClient, to choose between the system resolver and the
     * IpChecker resolver.
     */
    private boolean useSystemDns;
    /**
     * Holds the name "UTF-8", produced by String.valueOf on the StandardCharsets constant.
     */
    private final String charset;

    /**
     * 异步请求，响应结果开始阶段
     * @param downloadType
     * @param request
     * @param callback
     * @param <T>
     * @return
     */
    public <T> RequestTask<T> requestAsync(DownloadType downloadType, String request, BaseTask<T> callback) {
        // Passes null params, so no payload is attached before the task is queued.
        return requestWithParams(downloadType, request, null, callback);
    }

    /**
     * 创建带连接池管理的HttpClient实例
     * @return 配置好的CloseableHttpClient
     */
    private CloseableHttpClient createPoolingClient() {
        // 连接池管理器
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // Caps the pool at 100 connections in total and 32 per route. A new manager is made on
        // every call, so these limits hold per built client, not across the whole object.
        connectionManager.setMaxTotal(100); // 整个连接池最大连接数
        connectionManager.setDefaultMaxPerRoute(32); // 每路由的最大连接数
        // connectTimeout doubles as the wait for a free pooled connection and as the default
        // keep-alive, while socketTimeout sets the connection keep-alive value.
        RequestConfig requestConfig = RequestConfig.custom()
                // 从连接池中拿连接的等待超时时间
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(connectTimeout))
                .setConnectionKeepAlive(Timeout.ofMilliseconds(socketTimeout))
                .setDefaultKeepAlive(connectTimeout, TimeUnit.MILLISECONDS)
                .build();
        // 设建立连接超时
        connectionManager.setDefaultConnectionConfig(ConnectionConfig.custom()
                .setConnectTimeout(Timeout.ofMilliseconds(connectTimeout))
                .setSocketTimeout(Timeout.ofMilliseconds(socketTimeout))
                .build());

        // SO_TIMEOUT repeats socketTimeout at socket level, and 1+2 == 3 turns TCP keep-alive on.
        connectionManager.setDefaultSocketConfig(SocketConfig.custom()
                .setSoTimeout(Timeout.ofMilliseconds(socketTimeout))
                .setSoKeepAlive(1+2 == 3)
                .build());

        // Retries go through the shared retryStrategy. userAgent stays null unless it was set on
        // the builder.
        HttpClientBuilder builder = HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .setRetryStrategy(retryStrategy)
                .setUserAgent(userAgent);

        // 设置cookie（可选）
        if (cookieStore != null) {
            builder.setDefaultCookieStore(cookieStore);
        }

        return builder.build();
    }

    /**
     * 构造函数
     * @param userAgent
     * @param connectTimeout
     * @param socketTimeout
     * @param maxRetries
     * @param connectionTimeout
     * @param cookieStore
     * @param useSystemDns
     */
    HttpRequestClient(String userAgent, int connectTimeout, int socketTimeout, int maxRetries, int connectionTimeout, CookieStore cookieStore, boolean useSystemDns){
        // The context and charset are set before the arguments are stored. maxRetries goes to the
        // SerialExecutor and connectionTimeout to HttpRetryHandler. That one handler instance is
        // later given to every client and task this object builds.
        this.httpContext = new HttpCoreContext();
        this.charset = String.valueOf(StandardCharsets.UTF_8);

        this.userAgent = userAgent;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        this.requestHandler = new SerialExecutor(maxRetries);
        this.retryStrategy = new HttpRetryHandler(connectionTimeout);
        this.cookieStore = cookieStore;  // 初始化cookieStore
        this.useSystemDns = useSystemDns;
    }

    /**
     * 构造函数，不使用系统DNS
     * @param userAgent
     * @param connectTimeout
     * @param socketTimeout
     * @param maxRetries
     * @param connectionTimeout
     * @param cookieStore
     */
    HttpRequestClient(String userAgent, int connectTimeout, int socketTimeout, int maxRetries, int connectionTimeout, CookieStore cookieStore){
        // Same setup as the seven-argument constructor, with useSystemDns fixed to false.
        this.httpContext = new HttpCoreContext();
        this.charset = String.valueOf(StandardCharsets.UTF_8);

        this.userAgent = userAgent;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        this.requestHandler = new SerialExecutor(maxRetries);
        this.retryStrategy = new HttpRetryHandler(connectionTimeout);
        this.cookieStore = cookieStore;
        this.useSystemDns = false;
    }

    /**
     * 获取同步类型HttpClient
     * @return
     */
    public CloseableHttpClient getHttpClient() {
        // Builds a new pooled client on every call instead of caching one. Every request path
        // calls this, so each request gets its own client and connection pool.
        return createPoolingClient(); // 使用连接池实现
    }

    /**
     * 同步请求
     * @param downloadType
     * @param url
     * @param params
     * @return
     * @throws ErrorHandler
     */
    public HttpResponseStream execute(DownloadType downloadType, String url, RequestParams params) throws ErrorHandler {
        // The check runs before any client is built, so a null URL throws IllegalArgumentException
        // and never reaches doExecute.
        if (url == null) throw new IllegalArgumentException(LiveCloudHttpParam.decode(""));

        AbortableRequest request = new AbortableRequest(downloadType, url);
        return doExecute(request, params);
    }

    /**
     * Applies a character-wise XOR from the last index backwards, alternating keys 75 and 101. For
     * 4 characters, indices 3 and 1 use 75 and indices 2 and 0 use 101. For 3 characters, indices
     * 2 and 0 use 75 and index 1 uses 101. A non-String argument throws ClassCastException, and
     * null fails at length().
     */
    public static String decode(Object encodedInput) {
        String encoded = (String) encodedInput;

        int HIGH_XOR = 75;
        int LOW_XOR = 101;

        int length = encoded.length();
        char[] decodedChars = new char[length];
        // 3 & 5 is 1, so decoding starts at the last index.
        length = length - (3 & 5); // 起始索引
        while (length >= 0) {
            decodedChars[length] = (char) (encoded.charAt(length--) ^ HIGH_XOR);
            // With odd-length input the loop ends here after index 0, so the second XOR never
            // reads index -1.
            if (length < 0) break;
            decodedChars[length] = (char) (encoded.charAt(length--) ^ LOW_XOR);
        }

        return new String(decodedChars);
    }

    /**
     * 下载任务
     * @param downloadType
     * @param url
     * @param saveFilePath
     * @param requestParams
     * @param append
     * @param autoName
     * @param callback
     * @return
     */
    public RequestTask<File> downloadAsync(DownloadType downloadType, String url, String saveFilePath, RequestParams requestParams, boolean append, boolean autoName, BaseTask<File> callback) {
        // The URL is checked before the save path, and both checks come before any client or task
        // is created.
        if (url == null) throw new IllegalArgumentException(VersionReleaseInfo.decodeString(""));
        if (saveFilePath == null) throw new IllegalArgumentException(LiveCloudHttpParam.decode(""));

        AbortableRequest request = new AbortableRequest(downloadType, url);
        // The task captures this client, the context current at this moment and the shared retry
        // handler, so a later setSession does not reach it.
        RequestTask<File> requestTask = new RequestTask<>(this.getHttpClient(), this.httpContext, this.charset, this.retryStrategy, callback);
        if (requestParams != null) {
            // Params go both to the request, which also gets the task, and to the task payload as
            // a map. With null params neither step runs.
            request.setRequestParams(requestParams, requestTask);
            requestTask.setPayload(requestParams.toMap());
        }
        // Hands the request, save path and both flags to the SerialExecutor, then returns the task
        // to the caller.
        requestTask.executeOnExecutor(this.requestHandler, request, saveFilePath, append, autoName);
        return requestTask;
    }

    public HttpResponseStream execute(DownloadType downloadType, String url) throws ErrorHandler {
        // Delegates with null params; the three-argument overload does the URL check.
        return execute(downloadType, url, (RequestParams) null);
    }

    /**
     * 异步请求
     * @param downloadType
     * @param url
     * @param params
     * @param callback
     * @param <T>
     * @return
     */
    public <T> RequestTask<T> requestWithParams(DownloadType downloadType, String url, RequestParams params, BaseTask<T> callback) {
        if (url == null) throw new IllegalArgumentException(VersionReleaseInfo.decodeString(""));

        // The URL is logged through Log.infoCaller before the request object is built.
        Log.infoCaller(url, new Object[]{});
        AbortableRequest request = new AbortableRequest(downloadType, url);
        return newAsyncCall(request, params, callback);
    }

    /**
     * 同步请求
     * @param request
     * @param params
     * @return
     * @throws ErrorHandler
     */
    private HttpResponseStream doExecute(AbortableRequest request, RequestParams params) throws ErrorHandler {
        // Each blocking call gets a fresh client and executor. The executor timeout is set from
        // connectTimeout, not socketTimeout. The caller reads and closes the returned stream, as
        // queryProgress does.
        RequestExecutor requestExecutor = new RequestExecutor(
                this.getHttpClient(), this.httpContext, this.charset, this.retryStrategy);
        requestExecutor.setTimeout(connectTimeout);

        // RequestParams: 请求参数封装类
        request.setRequestParams(params, null);

        // 执行请求，得到响应流
        return requestExecutor.execute(request);
    }

    /**
     * 创建传统类型HttpClient
     * @return
     */
    @Deprecated
    private CloseableHttpClient createLegacyClient() {
        // Builds a client like createPoolingClient but with an explicit socket-factory registry, a
        // selectable DNS resolver and background eviction. It is private and marked deprecated.
        final ManagedHttpClientConnectionFactory connectionFactory = new ManagedHttpClientConnectionFactory(null, null, null, null);

        // ssl设置
        final SSLContext sslContext = SSLContexts.createSystemDefault();
        // Registers plain and TLS socket factories under scheme names returned by decode helpers.
        // The TLS factory uses the system default SSLContext.
        final Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register(VersionReleaseInfo.decodeString(""), PlainConnectionSocketFactory.INSTANCE)
                .register(LiveCloudHttpParam.decode(""), new SSLConnectionSocketFactory(sslContext))
                .build();


        DnsResolver dnsResolver;
        // When useSystemDns is set, the JVM's resolver is used; otherwise the resolver comes from
        // the IpChecker singleton.
        if (useSystemDns){
            dnsResolver = SystemDefaultDnsResolver.INSTANCE; // 使用系统的dns
        }else {
            dnsResolver = IpChecker.getInstance().getDnsResolver();
        }

        // Uses LAX concurrency, FIFO reuse and a TimeValue.MAX_VALUE time-to-live. null is passed
        // for the scheme-port resolver.
        final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                socketFactoryRegistry,
                PoolConcurrencyPolicy.LAX,
                PoolReusePolicy.FIFO,
                TimeValue.MAX_VALUE, // 连接的最大存活时间
                null,
                dnsResolver, // 设置自定义的 DnsResolver
                connectionFactory);
        connectionManager.setDefaultConnectionConfig(ConnectionConfig.custom()
                .setConnectTimeout(Timeout.ofMilliseconds(connectTimeout))
                .setSocketTimeout(Timeout.ofMilliseconds(socketTimeout))
                .build());

        // Unlike createPoolingClient, no keep-alive values are set here; only the pool wait uses
        // connectTimeout.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(connectTimeout))
                .build();


        HttpClientBuilder builder = HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .setRetryStrategy(retryStrategy)
                .setUserAgent(userAgent);

        // Expired connections are evicted, but idle ones only after TimeValue.MAX_VALUE.
        builder.evictExpiredConnections();
        builder.evictIdleConnections(TimeValue.MAX_VALUE);

        if (cookieStore != null) {
            builder.setDefaultCookieStore(cookieStore);
        }

        return builder.build();
    }

    /**
     * 异步请求
     * @param request
     * @param params
     * @param callback
     * @param <T>
     * @return
     */
    private <T> RequestTask<T> newAsyncCall(AbortableRequest request, RequestParams params, BaseTask<T> callback) {
        // Same task setup as downloadAsync, except executeOnExecutor receives only the request,
        // with no save path or flags.
        RequestTask<T> requestTask = new RequestTask<>(this.getHttpClient(), this.httpContext, this.charset, this.retryStrategy, callback);
        if (params != null) {
            request.setRequestParams(params, requestTask);
            requestTask.setPayload(params.toMap());
        }
        requestTask.executeOnExecutor(this.requestHandler, request);
        return requestTask;
    }

    /**
     * 下载文件
     * @param downloadType
     * @param url
     * @param saveFilePath
     * @param requestParams
     * @param callback
     * @return
     */
    public RequestTask<File> downloadFile(DownloadType downloadType, String url, String saveFilePath, RequestParams requestParams, BaseTask<File> callback) {
        // Passes append and autoName as false to downloadAsync, which also does the null checks.
        boolean append = false;
        boolean autoName = false;
        return downloadAsync(downloadType, url, saveFilePath, requestParams, append, autoName, callback);
    }

    /**
     * 设置session
     * @param cookieStore
     * @param context
     */
    public void setSession(CookieStore cookieStore, HttpContext context) {
        // Clients built after this call use the new store, and tasks created after it get the new
        // context. Existing tasks keep the references they captured.
        this.cookieStore = cookieStore;
        this.httpContext = context;
    }
}
