package com.qihoo.jiagu.network.upload;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http.common.HeaderKeys;
import com.qihoo.jiagu.http2.HttpResponseStream;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.upload.task.AbstractTaskHandler;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.SystemFingerprint;

public class UserInfoApi {
    private static final HttpRequestClient client = HttpClientManager.getAuthClient();
    public static String fetchUserInfo() {
        String response = null;
        try {
            RequestParams kv = Bootstrap.createConfig();
            var credential = SystemFingerprint.getInstance().getCredential();
            if(credential != null) {
                // credential parameters depend on the credential type
                String type = credential.getType();
                if (type.equals(AbstractTaskHandler.decode(""))) {
                    kv.addQueryParam(HeaderKeys.decode(""), AbstractTaskHandler.decode(""));
                    kv.addQueryParam(HeaderKeys.decode(""), credential.getValue());
                    kv.addQueryParam(AbstractTaskHandler.decode(""), GlobalConfig.currentUser);
                } else if (type.equals(HeaderKeys.decode(""))) {
                    kv.addQueryParam(HeaderKeys.decode(""), AbstractTaskHandler.decode(""));
                    kv.addQueryParam(HeaderKeys.decode(""), credential.getValue());
                    kv.addQueryParam(AbstractTaskHandler.decode(""), GlobalConfig.currentUser);
                } else if (type.equals(AbstractTaskHandler.decode(""))) {
                    kv.addQueryParam(HeaderKeys.decode(""), AbstractTaskHandler.decode(""));
                    kv.addQueryParam(HeaderKeys.decode(""), credential.getValue());
                    kv.addQueryParam(AbstractTaskHandler.decode(""), GlobalConfig.currentUser);
                } else {
                    return response;
                }
                kv.addQueryParam(HeaderKeys.decode(""), GlobalConfig.SUFFIX_PATH);
                kv.addQueryParam(AbstractTaskHandler.decode(""), GlobalConfig.currentUser);
                String url = ServerUrls.toolClientUrl;
                HttpResponseStream httpResponseStream = client.execute(DownloadType.GET, url, kv);
                response = httpResponseStream.readContent();
                httpResponseStream.close();
            }else{
                Log.error(HeaderKeys.decode(""));
                return response;
            }
        } catch (Exception e) {
            Log.exception(e,AbstractTaskHandler.decode(""));
        }
        return response;
    }
}
