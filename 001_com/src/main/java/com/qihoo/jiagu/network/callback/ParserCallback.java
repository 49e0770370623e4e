package com.qihoo.jiagu.network.callback;

import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.network.parser.IBaseParser;

/**
 * 把文本响应交给解析器，再把解析器交给子类
 */
public abstract class ParserCallback<P extends IBaseParser> extends BaseTask<String> {
    private final P parser;

    public ParserCallback(P parser) {
        super();
        this.parser = parser;
    }

    public P getParser() {
        return parser;
    }

    @Override
    public void prepare() {
        onStart();
    }

    @Override
    public void reset() {
        onFailure();
    }

    @Override
    public void execute(HttpResponseHolder<String> result) {
        parser.parse(result.getBody());
        onParsed(parser);
    }

    @Override
    public void dispatch(ErrorHandler errorHandler, String message) {
        onError(errorHandler.getCode(), message);
    }

    /** 请求开始 */
    public void onStart() {
    }

    /** 请求被取消 */
    public void onFailure() {
    }

    /** 请求完成，解析器已填好 */
    public abstract void onParsed(P parser);

    /** 请求失败 */
    public abstract void onError(int code, String message);
}
