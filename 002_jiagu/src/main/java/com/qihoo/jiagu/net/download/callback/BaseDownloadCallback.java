/*
 * Receives download events tagged with the task id. onStart and onCancelled are empty hooks that
 * may be overridden. Subclasses must handle progress, success, failure and onExist, which hands
 * back the target file when the server reports it already complete.
 */
package com.qihoo.jiagu.net.download.callback;

import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.ResponseInfo;

import java.io.File;

/**
 *  
 * @description 基础回调函数
 */
public abstract class BaseDownloadCallback {

	public void onStart(String taskId) {
		
	};

	public void onCancelled(String taskId){
		
	};

	/**
	 * @param total
	 * @param current
	 * @param isUploading
	 */
	public abstract void onLoading(String taskId, long total, long current,
			boolean isUploading);

	/**
	 * @param responseInfo
	 */
	public abstract void onSuccess(String taskId,
			ResponseInfo<File> responseInfo);

	/**
	 * @param error
	 * @param msg
	 */
	public abstract void onFailure(String taskId, HttpException error,
			String msg);

	public abstract void onExist(String taskId, File exitFile);
}
