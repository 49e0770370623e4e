package com.qihoo.jiagu.net.download.manager;

import com.qihoo.jiagu.net.HttpUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Upload manager whose requests run on their own executor, apart from the other requests.
 */
public class AloneExecutorUploadManager extends DefaultUploadManager {

	public AloneExecutorUploadManager() {
		super(new AloneExecutorHttpUtils());
	}

	/**
	 * HttpUtils on a separate pool of three threads.
	 */
	public static class AloneExecutorHttpUtils extends HttpUtils {
		private static final ExecutorService ALONE_EXECUTOR = Executors.newFixedThreadPool(3, r -> {
			Thread thread = new Thread(r, "http-alone");
			thread.setDaemon(true);
			return thread;
		});

		public AloneExecutorHttpUtils() {
			super(ALONE_EXECUTOR);
		}
	}
}
