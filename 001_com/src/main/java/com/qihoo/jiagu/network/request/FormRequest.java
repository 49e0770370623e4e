package com.qihoo.jiagu.network.request;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.config.ServerUrls;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * 表单请求：帐号服务地址下的路径和表单参数
 */
public class FormRequest {
    private final URI uri;
    private final List<NameValuePair> params = new ArrayList<>();

    public FormRequest(String path) {
        this.uri = URI.create(AppConfig.serverUrl(ServerUrls.baseAccountUrl) + path);
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public URI getUri() {
        return uri;
    }
}
