package com.qihoo.jiagu.net;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.net.callback.BaseCallback;
import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.client.HttpRequest;
import com.qihoo.jiagu.net.parser.LoginParser;
import com.qihoo.jiagu.net.parser.QueryEncryptParser;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.RequestParamsUtil;

/**
 * 服务端接口：登录、注销、升级检查、加固状态查询
 */
public class NetManager {
	private static HttpUtils httpUtils = new HttpUtils();

	/**
	 * 登录
	 */
	public static HttpHandler<String> doLogin(String userName, String password, BaseCallback<LoginParser> callback) {
		RequestParams params = RequestParamsUtil.getRequestParams();
		params.addBodyParameter("account", userName);
		params.addBodyParameter("password", password);
		return httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.URL_LOGIN, params, callback);
	}

	/**
	 * 注销：清空登录信息
	 */
	public static void doLogout() {
		RequestParamsUtil.clearRequestParams();
	}

	/**
	 * 同步检查升级，返回服务端结果，失败时返回null
	 */
	public static String doSyncUpdate(RequestParams params) {
		try {
			return httpUtils.sendSync(HttpRequest.HttpMethod.GET, AppConfig.URL_UPDATE + "v=" + AppConfig.APPVERSION,
					params);
		} catch (Exception e) {
			LogUtils.d("检查升级失败 " + e.getMessage());
			return null;
		}
	}

	/**
	 * 查询加固状态
	 *
	 * @param apkInfo 上传返回的apkinfo key
	 * @param fields 查询的字段
	 */
	public static HttpHandler<String> doQueryEncrypt(String apkInfo, String[] fields,
			BaseCallback<QueryEncryptParser> callback) {
		RequestParams params = RequestParamsUtil.getRequestParams();
		params.addBodyParameter("k", apkInfo);
		params.addBodyParameter("fields", String.join(",", fields));
		return httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.URL_QUERY_STATE, params, callback);
	}
}
