package com.qihoo.jiagu.net;

import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Sends requests and downloads files on httpclient. Each call runs on this instance's executor
 * and reports to its callback from that worker thread.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "http");
		thread.setDaemon(true);
		return thread;
	});

	private static final PoolingHttpClientConnectionManager CONNECTIONS = new PoolingHttpClientConnectionManager();

	static {
		CONNECTIONS.setMaxTotal(20);
		CONNECTIONS.setDefaultMaxPerRoute(10);
	}

	private final ExecutorService executor;
	private int retryCount = 3;
	private CloseableHttpClient client;

	public HttpUtils() {
		this(EXECUTOR);
	}

	protected HttpUtils(ExecutorService executor) {
		this.executor = executor;
	}

	/**
	 * How often a request that failed before it was sent is tried again.
	 */
	public synchronized void configRequestRetryCount(int count) {
		retryCount = count;
		client = null;
	}

	private synchronized CloseableHttpClient getClient() {
		if (client == null) {
			client = HttpClients.custom()
					.setConnectionManager(CONNECTIONS)
					.setConnectionManagerShared(true)
					.disableContentCompression()
					.setRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false))
					.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(60000).build())
					.build();
		}
		return client;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		HttpHandler<String> handler = new HttpHandler<String>(getClient(), executor, method, url, params, callBack,
				null, false, false);
		handler.start();
		return handler;
	}

	/**
	 * Text of the response, on the calling thread.
	 */
	public String sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		return (String) new HttpHandler<String>(getClient(), executor, method, url, params, null, null, false, false)
				.sendSync();
	}

	/**
	 * Saves the response into target. autoResume asks only for the part after what the file
	 * already holds; autoRename renames the file to the name the server gives.
	 */
	public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
			RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(getClient(), executor, method, url, params, callBack,
				target, autoResume, autoRename);
		handler.start();
		return handler;
	}
}
