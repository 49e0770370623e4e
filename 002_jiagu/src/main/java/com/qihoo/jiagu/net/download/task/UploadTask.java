/*
 * Carries one upload's data: url, local file path, request key and query params, the handler of
 * the sent request, state, sizes and the parsed server reply. It has no constructor with
 * arguments. The upload manager fills it through setters when it creates the task, updates state
 * and sizes from request events, and stores the parser on success.
 */
package com.qihoo.jiagu.net.download.task;

import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.parser.UploadParser;
import com.qihoo.jiagu.util.MD5Util;

import java.util.List;

import org.apache.http.NameValuePair;

public class UploadTask {
	private String mUrl;
	private String mTargetPath;
	
	/**
	 * Set only after the request is sent; while it is null, the manager does not treat the task as
	 * running.
	 */
	private HttpHandler<?> handler;
	private String taskId;//id
	private TASK_STATE state;//当前状态
	private long createTime;//创建上传的时间戳
	private long totalSize;//总共的大小
	private long currentSize;//已上传的大小
	private List<NameValuePair> queryStringParams;    // request parameters
	private String key;//请求key
	private UploadParser parser;//上传后封装的信息

	/**
	 * Has no PAUSE state, unlike the download states.
	 */
	public static enum TASK_STATE {
		WAIT, STARTED, SUCESSED, STOP,FAILURE;
	};


	public HttpHandler<?> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<?> handler) {
		this.handler = handler;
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

	
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public TASK_STATE getState() {
		return state;
	}

	public void setState(TASK_STATE state) {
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


	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public void setQueryStringParams(List<NameValuePair> queryStringParams) {
		this.queryStringParams = queryStringParams;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public UploadParser getParser() {
		return parser;
	}

	public void setParser(UploadParser parser) {
		this.parser = parser;
	}

	/**
	 * Joins url, key and path with no separator before hashing, e.g. url "u", key "k" and path
	 * "/f" hash "uk/f"; a null part becomes "null" in the string.
	 */
	public static String  getId(String url,String key,String filePath){
		String id = "";
		id = MD5Util.getMd5(url+key+filePath);
		return id;
	}
}
