package com.qihoo.jiagu.net.download.callback;

import com.qihoo.jiagu.net.parser.UploadParser;

/**
 *  
 * @description 基础回调函数 
 */
public interface BaseUploadCallback {

	/**
	 * Every callback carries the task id, so one listener can serve several uploads.
	 */
	void onStart(String taskId);

	void onCancelled(String taskId);

	/**
	 * @param total
	 * @param current
	 * @param isUploading
	 */
	void onLoading(String taskId, long total, long current,
			boolean isUploading);

	/**
	 * @param taskId
	 * @param msg
	 * @param parser
	 */
	void onSuccess(String taskId, String msg, UploadParser parser);

	/**
	 * @param errorCode
	 * @param errorMsg
	 */
	void onFailure(String taskId, int errorCode, String errorMsg);
}
