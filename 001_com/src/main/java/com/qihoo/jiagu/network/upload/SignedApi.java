package com.qihoo.jiagu.network.upload;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.HttpResponseStream;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.MultiChannelBuilder;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.List;

import org.apache.hc.core5.http.NameValuePair;

public class SignedApi {
    private static final HttpRequestClient client = HttpClientManager.getShortClient();

    public static String requestSigned() {
        String response = null;
        RequestParams kv = new RequestParams();
        kv.addQueryParam(StringUtils2.decode((Object) ""), "");
        kv.addQueryParam(MultiChannelBuilder.decode(""), StringUtils2.decode((Object) ""));
        kv.addQueryParam(MultiChannelBuilder.decode(""), StringUtils2.decode((Object) ""));
        List<NameValuePair> params = kv.getQueryParams();
        StringBuffer stringBuffer = new StringBuffer();
        for (NameValuePair param : params) {
            if (param.getName().equals(MultiChannelBuilder.decode(""))) {
                stringBuffer.append(param.getName()).append(StringUtils2.decode((Object) ""))
                        .append(param.getValue()).append(MultiChannelBuilder.decode(""));
            } else {
                stringBuffer.append(param.getName()).append(StringUtils2.decode((Object) ""))
                        .append(param.getValue());
            }
        }
        // signature over the joined query parameters
        kv.addQueryParam(MultiChannelBuilder.decode(""), Md5Util.getStringSha256Hex(stringBuffer.toString()));
        try {
            HttpResponseStream httpResponseStream = client.execute(DownloadType.GET, "", kv);
            response = httpResponseStream.readContent();
            httpResponseStream.close();
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return response;
    }

    public static String fetchConfig() {
        String response = null;
        RequestParams params = Bootstrap.createConfig();
        params.addFormParam(StringUtils2.decode((Object) ""), GlobalConfig.SUFFIX_PATH);
        params.addFormParam(MultiChannelBuilder.decode(""), GlobalConfig.currentUser);
        try {
            HttpResponseStream httpResponseStream = client.execute(DownloadType.POST, ServerUrls.versionDetailUrl, params);
            response = httpResponseStream.readContent();
            httpResponseStream.close();
        } catch (Exception e) {
            Log.exception(e, "");
        }
        return response;
    }


}
