package com.qihoo.jiagu.http2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * 请求参数：请求头、URL参数、表单参数和文件参数。
 * put/putString/set/add 的参数随请求方式走：GET 放进URL，POST 放进请求体。
 */
public class RequestParams {
    private final List<Header> headers = new ArrayList<>();
    private final List<NameValuePair> queryParams = new ArrayList<>();
    private final List<NameValuePair> formParams = new ArrayList<>();
    private final List<NameValuePair> params = new ArrayList<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public static String decode(Object s) {
        return (String) s;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void addQueryParam(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }

    public void addFormParam(String name, String value) {
        formParams.add(new BasicNameValuePair(name, value));
    }

    public void add(NameValuePair pair) {
        params.add(pair);
    }

    public void addParams(List<NameValuePair> pairs) {
        if (pairs != null) {
            params.addAll(pairs);
        }
    }

    public void put(String name, Object value) {
        if (value instanceof File) {
            fileParams.put(name, (File) value);
        } else {
            params.add(new BasicNameValuePair(name, value == null ? null : String.valueOf(value)));
        }
    }

    public void putString(String name, String value) {
        put(name, value);
    }

    /**
     * 替换同名参数
     */
    public void set(String name, String value) {
        for (Iterator<NameValuePair> it = params.iterator(); it.hasNext(); ) {
            if (it.next().getName().equals(name)) {
                it.remove();
            }
        }
        put(name, value);
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public List<NameValuePair> getQueryParams() {
        return queryParams;
    }

    public List<NameValuePair> getFormParams() {
        return formParams;
    }

    /**
     * 随请求方式走的参数
     */
    public List<NameValuePair> getParams() {
        return params;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    /**
     * 全部文本参数（URL、表单和随请求方式走的）
     */
    public List<NameValuePair> getQueryStringParams() {
        List<NameValuePair> all = new ArrayList<>(queryParams);
        all.addAll(formParams);
        all.addAll(params);
        return all;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (NameValuePair pair : getQueryStringParams()) {
            map.put(pair.getName(), pair.getValue());
        }
        map.putAll(fileParams);
        return map;
    }
}
