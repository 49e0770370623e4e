package com.qihoo.jiagu.net.http;

import com.qihoo.jiagu.net.http.client.multipart.MultipartEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Headers and parameters of one request. String parameters go into the URL of a GET and into the
 * body of a POST; any file parameter makes the POST body multipart.
 */
public class RequestParams {
	private List<Header> headers = new ArrayList<Header>();
	private List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addBodyParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	/**
	 * A new body on each call, so every run of a request writes its own.
	 */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(queryStringParams, StandardCharsets.UTF_8);
		}
		return new MultipartEntity(queryStringParams, fileParams);
	}
}
