package com.qihoo.jiagu.network.callback;

import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.network.request.FormRequest;
import com.qihoo.jiagu.util.Log;

/**
 * 把表单请求的响应转给 LoginCallback
 */
public class ProxyCallback extends BaseTask<String> {
    private final LoginCallback callback;
    private final FormRequest request;

    public ProxyCallback(LoginCallback callback, FormRequest request) {
        super();
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void execute(HttpResponseHolder<String> result) {
        if (callback != null) {
            callback.onSuccess(result.getBody());
        }
    }

    @Override
    public void dispatch(ErrorHandler errorHandler, String message) {
        Log.error(request.getUri() + " " + message);
        if (callback != null) {
            callback.onFailure(errorHandler.getCode(), message);
        }
    }
}
