package com.qihoo.jiagu.net.http;

import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.http.callback.RequestCallBackHandler;
import com.qihoo.jiagu.net.http.client.HttpRequest;
import com.qihoo.jiagu.net.http.client.entity.GZipDecompressingEntity;
import com.qihoo.jiagu.net.http.client.entity.UploadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One request run on an executor: its text response, or with a target path a download into that
 * file (continued from the file's length when autoResume is set). cancel stops it and the callback
 * gets onCancelled; resume runs it again.
 */
public class HttpHandler<T> {
	private final HttpClient client;
	private final Executor executor;
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callback;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;

	private volatile boolean cancelled;
	private volatile Run current;

	public HttpHandler(HttpClient client, Executor executor, HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<T> callback, String target, boolean autoResume,
			boolean autoRename) {
		this.client = client;
		this.executor = executor;
		this.method = method;
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
	}

	public void start() {
		current = new Run();
		executor.execute(current);
	}

	public void cancel() {
		cancel(false);
	}

	/**
	 * The worker thread is not interrupted: the running request is aborted and its callback gets
	 * onCancelled.
	 */
	public synchronized void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		if (current != null) {
			current.abort();
		}
	}

	/**
	 * Runs a cancelled request again; a download goes on from the part already in the file.
	 */
	public synchronized void resume() {
		if (cancelled) {
			cancelled = false;
			start();
		}
	}

	/**
	 * Runs the request on the calling thread and returns its text (or file) without callbacks.
	 */
	public Object sendSync() throws IOException, HttpException {
		return new Run().execute();
	}

	private class Run implements Runnable, RequestCallBackHandler {
		private volatile boolean aborted;
		private volatile HttpRequest request;
		private boolean isUploading = true;
		private long lastUpdateTime;

		void abort() {
			aborted = true;
			HttpRequest r = request;
			if (r != null) {
				r.abort();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			if (aborted) {
				callback.onCancelled();
				return;
			}
			callback.onStart();
			Object result;
			try {
				result = execute();
			} catch (Exception e) {
				if (aborted) {
					callback.onCancelled();
				} else {
					HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					callback.onFailure(error, error.getMessage());
				}
				return;
			}
			if (aborted) {
				callback.onCancelled();
			} else {
				callback.onSuccess(new ResponseInfo<T>((T) result));
			}
		}

		Object execute() throws IOException, HttpException {
			HttpRequest request = new HttpRequest(method, url, params);
			this.request = request;
			if (aborted) {
				request.abort();
			}
			if (request.getEntity() instanceof UploadEntity) {
				((UploadEntity) request.getEntity()).setCallBackHandler(this);
			}
			File file = target == null ? null : new File(target).getAbsoluteFile();
			long loaded = 0;
			if (file == null) {
				request.addHeader("Accept-Encoding", "gzip");
			} else if (autoResume && file.isFile() && file.length() > 0) {
				loaded = file.length();
				request.addHeader("Range", "bytes=" + loaded + "-");
			}
			HttpResponse response = client.execute(request);
			isUploading = false;
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status >= 300) {
				EntityUtils.consume(entity);
				throw new HttpException(status, response.getStatusLine().getReasonPhrase());
			}
			if (file == null) {
				Header encoding = entity.getContentEncoding();
				if (encoding != null && encoding.getValue().contains("gzip")) {
					entity = new GZipDecompressingEntity(entity);
				}
				return EntityUtils.toString(entity, "UTF-8");
			}
			if (status != HttpStatus.SC_PARTIAL_CONTENT) {
				loaded = 0;
			}
			long total = entity.getContentLength() < 0 ? -1 : loaded + entity.getContentLength();
			file.getParentFile().mkdirs();
			try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(file, loaded > 0)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					loaded += n;
					if (!updateProgress(total, loaded, false)) {
						throw new InterruptedIOException("cancel");
					}
				}
			}
			updateProgress(total, loaded, true);
			Header disposition = response.getFirstHeader("Content-Disposition");
			if (autoRename && disposition != null && disposition.getValue().contains("filename=")) {
				String name = disposition.getValue().replaceFirst(".*filename=\"?([^\";]*).*", "$1").trim();
				File renamed = new File(file.getParentFile(), new File(name).getName());
				if (!name.isEmpty() && !renamed.exists() && file.renameTo(renamed)) {
					file = renamed;
				}
			}
			return file;
		}

		@Override
		public boolean updateProgress(long count, long current, boolean forceUpdateUI) {
			long now = System.currentTimeMillis();
			if (callback != null && (forceUpdateUI || now - lastUpdateTime >= 500)) {
				lastUpdateTime = now;
				callback.onLoading(count, current, isUploading);
			}
			return !aborted;
		}
	}
}
