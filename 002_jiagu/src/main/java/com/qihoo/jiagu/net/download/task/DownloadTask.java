/*
 * Holds one download's details: source url, local target path, id, state, creation time, sizes and
 * the handler of its request. Both constructors start the task in WAIT, and every later change
 * goes through setters.
 */
package com.qihoo.jiagu.net.download.task;

import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.util.MD5Util;

public class DownloadTask {
	private String mUrl;
	private String mTargetPath;
	
	private HttpHandler<?> handler;
	private String taskId;
	private TASK_STATE state;
	private long createTime;//创建下载的时间戳
	private long totalSize;//总需要下载的大小
	private long currentSize;

	/**
	 * Unlike the upload states, this set includes PAUSE.
	 */
	public static enum TASK_STATE {
		WAIT, STARTED, SUCESSED, STOP,PAUSE,FAILURE;
	};

	/**
	 * The id is derived from url and path, so the same pair always gives the same id.
	 */
	public DownloadTask(String url, String targetPath) {
		super();
		this.mUrl = url;
		this.mTargetPath = targetPath;
		this.taskId = getId(url, targetPath);
		this.state = TASK_STATE.WAIT;
	}

	/**
	 * Takes the caller's id unchanged instead of deriving it.
	 */
	public DownloadTask(String url, String targetPath, String taskid) {
		super();
		this.mUrl = url;
		this.mTargetPath = targetPath;
		this.taskId = taskid;
		this.state = TASK_STATE.WAIT;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getTargetPath() {
		return mTargetPath;
	}

	public void setTargetPath(String targetPath) {
		this.mTargetPath = targetPath;
	}

	public HttpHandler<?> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<?> handler) {
		this.handler = handler;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public TASK_STATE getState() {
		return state;
	}

	/**
	 * Hashes url and path joined with no separator, so url "u" and path "/p" hash the string
	 * "u/p".
	 */
	public static String getId(String url, String targetPath) {
		String id = "";
		id = MD5Util.getMd5(url+targetPath);
		return id;
	}

	/**
	 * The only way to change state after construction.
	 */
	public void setTaskState(TASK_STATE state) {
		this.state = state;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long creatTime) {
		this.createTime = creatTime;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}


}
