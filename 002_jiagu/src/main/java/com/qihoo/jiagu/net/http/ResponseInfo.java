package com.qihoo.jiagu.net.http;

/**
 * 请求结果：响应文本或下载的文件
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
