/*
 * Builds the base request parameters. When UserInfo holds an auth value, they carry auth, token
 * and src headers, plus an access_token body field if a token exists; otherwise they are empty.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.net.http.RequestParams;

import org.apache.http.util.TextUtils;

public class RequestParamsUtil {

	/**
	 * 获取基础的Http 请求消息
	 *
	 * @return
	 */
	public static RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(UserInfo.getAuth())) {
			// header
			params.addHeader("Authorization", UserInfo.getAuth());
			// This header is added even when the token is empty; only the body field below checks
			// for that.
			params.addHeader("access_token", UserInfo.getToken());
			params.addHeader("src", "1");

            if (!TextUtils.isEmpty(UserInfo.getToken())) {
				// param
				params.addBodyParameter("access_token", UserInfo.getToken());
			}
		}
		return params;
	}

	/**
	 * 在注销时，清空数据
	 *
	 */
	public static void clearRequestParams() {
		UserInfo.clearUserInfo();
	}

}
