/*
 * Base for HTTP callbacks that receive a string body. On success it logs the body, feeds it to the
 * parser given in the constructor, then hands that same parser to onFinish. On failure it reports
 * the exception's code and message through onError. Subclasses only implement onFinish and
 * onError.
 */
package com.qihoo.jiagu.net.callback;

import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.parser.BaseParser;
import com.qihoo.jiagu.util.LogUtils;

public abstract class BaseCallback<T extends BaseParser> extends
		RequestCallBack<String> {

	private T parser;

	public BaseCallback(T parser) {
		super();
		this.parser = parser;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtils.d("请求结果 " + responseInfo.result);
		// Parsing runs before onFinish, so the subclass reads fields that are already filled from
		// this response.
		parser.parser(responseInfo.result);
		onFinish(parser);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		onError(error.getExceptionCode(), msg);
	}

	/**
	 * 请求完成
	 * 
	 * @param parser
	 *            转换工具
	 */
	public abstract void onFinish(T parser);

	/**
	 * 请求失败
	 * 
	 * @param errorCode
	 * @param e
	 */
	public abstract void onError(int errorCode, String e);

	/**
	 * @return the parser
	 */
	public T getParser() {
		return parser;
	}
}
