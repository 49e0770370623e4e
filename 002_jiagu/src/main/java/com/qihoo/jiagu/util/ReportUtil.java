/*
 * Sends usage-tracking pings. reportLog builds a signed GET URL from an action code and a
 * sub-value, then sends it asynchronously through one shared HTTP helper. The reply or failure is
 * only logged. Each request carries the machine, OS kind, architecture and the current user's qid,
 * all read at call time.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.net.download.manager.AloneExecutorUploadManager;
import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.http.client.HttpRequest;

public class ReportUtil {

	
	public static final int ACTION_INSTALL = 1000;
	public static final int ACTION_START = 1001;
	public static final int LOGIN_START = 0;
	public static final int LOGIN_SUCCESS = 1;
	/**
	 * 点菜单
	 */
	public static final int ACTION_CLICK_MENU = 1002;
	public static final int MENU_S_ADD_APK = 0;
	public static final int MENU_S_CONFIG = 1;
	public static final int MENU_S_TASK_DETAIL = 2;
	public static final int MENU_S_LOGOUT = 3;
	public static final int MENU_S_FEEDBACK = 4;
	/**
	 * 上传加固
	 */
	public static final int ACTION_FIRM = 1004;
	public static final int FIRM_S_UPLOAD = 0;
	public static final int FIRM_S_UPLOAD_SUCCEED = 1;
	public static final int FIRM_S_UPLOAD_FAILED = 2;
	public static final int FIRM_S_FIRM = 3;
	public static final int FIRM_S_FIRM_SUCCEED = 4;
	public static final int FIRM_S_FIRM_FAILED = 5;
	public static final int FIRM_S_FIRM_TIME_OUT = 6;
	public static final int FIRM_S_CHECK_FAILED = 7;
	public static final int FIRM_S_DOWNLOAD = 8;
	public static final int FIRM_S_DOWNLOAD_SUCCEED = 9;
	public static final int FIRM_S_DOWNLOAD_FAILED = 10;
	public static final int FIRM_S_DIF_UPLOAD = 11;
	public static final int FIRM_S_DIF_UPLOAD_SUCCEED = 12;
	public static final int FIRM_S_DIF_UPLOAD_FAILED = 13;
	/**
	 * 崩溃上报
	 */
	public static final int ACTION_CRASH = 1005;
	
	/**
	 * Static and shared by every report, so any setting applied to it affects all reports sent
	 * through it.
	 */
	private final static AloneExecutorUploadManager.AloneExecutorHttpUtils httpUtils = new AloneExecutorUploadManager.AloneExecutorHttpUtils();
	
	public static HttpHandler<String> reportLog(int action,String s) {
		// Reapplied on each call, so the shared helper's retry count is 1 before every send.
		httpUtils.configRequestRetryCount(1);
		// The callback only logs the outcome; nothing is thrown back to the caller, who gets just
		// the handler.
		HttpHandler<String> handler = httpUtils.send(HttpRequest.HttpMethod.GET,
				buildUrl(action,s), new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						LogUtils.d("打点结果 " + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("打点结果 onFailure " + msg);
					}
				});
		return handler;
	}


	/**
	 * Query order is a, s, the fixed parameters, then c. c is the MD5 of the action, a fixed
	 * literal and urlParams, which begins with '&'; s is not part of the hashed text. Example:
	 * action 1004 with s "3" yields "...?a=1004&s=3&tp=1&m=...&c=<hash>".
	 */
	private static String buildUrl(int action, String s) {

		String url = "http://report.example/l.html";
		String urlParams = String.format("&tp=1&m=%s&v=%s&p=%s&ar=%s&tg=0&q=%s",
				Util.getOsMid(), "0.9.0.0", Util.getOsKind(), Util.getOsArch(),  UserInfo.getQid());
		// 校验值
		String c = "&c=" + MD5Util.encode(action + "pcjiagu" + urlParams);
		url +=  "?a=" + action + "&s=" + s + urlParams + c;
		LogUtils.d("打点 " + url);
		return url;
	}
}
