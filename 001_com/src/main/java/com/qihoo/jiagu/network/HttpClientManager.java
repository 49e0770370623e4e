package com.qihoo.jiagu.network;

import com.qihoo.jiagu.http.HttpClientConfigBuilder;
import com.qihoo.jiagu.http.HttpRequestClient;

import org.apache.hc.client5.http.cookie.BasicCookieStore;

/**
 * 各类请求共用的 HttpRequestClient
 */
public class HttpClientManager {
    private static HttpRequestClient defaultClient;
    private static HttpRequestClient authClient;
    private static HttpRequestClient shortClient;
    private static HttpRequestClient uploadClient;
    private static HttpRequestClient fallbackClient;
    private static HttpRequestClient longPollClient;
    private static HttpRequestClient apiClient;

    public static synchronized HttpRequestClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new HttpClientConfigBuilder().build();
        }
        return defaultClient;
    }

    /** 带会话cookie */
    public static synchronized HttpRequestClient getAuthClient() {
        if (authClient == null) {
            HttpClientConfigBuilder builder = new HttpClientConfigBuilder();
            builder.setCookieStore(new BasicCookieStore());
            authClient = builder.build();
        }
        return authClient;
    }

    public static synchronized HttpRequestClient getShortClient() {
        if (shortClient == null) {
            shortClient = new HttpClientConfigBuilder().setConnectTimeout(5000).setSocketTimeout(10000).build();
        }
        return shortClient;
    }

    /** 上传文件：读超时长，不重试 */
    public static synchronized HttpRequestClient getUploadClient() {
        if (uploadClient == null) {
            uploadClient = new HttpClientConfigBuilder().setSocketTimeout(600000).setMaxRetries(1).build();
        }
        return uploadClient;
    }

    public static synchronized HttpRequestClient getFallbackClient() {
        if (fallbackClient == null) {
            fallbackClient = new HttpClientConfigBuilder().setSocketTimeout(600000).build();
        }
        return fallbackClient;
    }

    /** 下载、轮询等长时间请求 */
    public static synchronized HttpRequestClient getLongPollClient() {
        if (longPollClient == null) {
            longPollClient = new HttpClientConfigBuilder().setSocketTimeout(120000).build();
        }
        return longPollClient;
    }

    public static synchronized HttpRequestClient getApiClient() {
        if (apiClient == null) {
            apiClient = new HttpClientConfigBuilder().setMaxRetries(1).build();
        }
        return apiClient;
    }
}
