package com.qihoo.jiagu.net.http.client;

import com.qihoo.jiagu.net.http.RequestParams;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * One request of the given method, built from the URL and the request params.
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {
	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String url, RequestParams params) {
		this.method = method;
		if (params != null) {
			for (Header header : params.getHeaders()) {
				addHeader(header);
			}
			if (method == HttpMethod.GET) {
				if (!params.getQueryStringParams().isEmpty()) {
					String query = URLEncodedUtils.format(params.getQueryStringParams(), StandardCharsets.UTF_8);
					url += (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + query;
				}
			} else {
				setEntity(params.getEntity());
			}
		}
		setURI(URI.create(url));
	}

	@Override
	public String getMethod() {
		return method.toString();
	}

	public enum HttpMethod {
		GET, POST
	}
}
