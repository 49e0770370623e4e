package com.qihoo.jiagu.net.http.callback;

import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.ResponseInfo;

/**
 * Request events. They are called on the request's worker thread, not the UI thread.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onCancelled() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
