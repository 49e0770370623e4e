/*
 * Sends two kinds of usage reports. sendDeviceInfo builds a JSON object from the current device,
 * environment and last package, logs it and posts it as a single parameter through a lazily
 * obtained API client, only when EnvFlags.verboseEnv is set. reportLog issues a GET through one
 * shared AloneExecutorHttpUtils to a URL built by buildUrl, whose query carries machine details
 * and a checksum, and its callback only logs the result. The integer constants are action codes in
 * the 1000 range, each followed by its own series of sub-codes starting at 0.
 */
package com.qihoo.jiagu.util;

import com.app.migration.loader.MulApkLoader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.DeviceInfo;
import com.qihoo.jiagu.EnvFlags;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.net.download.manager.AloneExecutorUploadManager;
import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.http.client.HttpRequest;

import org.apache.hc.core5.http.message.BasicNameValuePair;

public class ReportUtil {

    // Taken when a report is sent, so that the SWT program's reportLog does not build this client.
    private static HttpRequestClient httpClient;

    /**
     * 统计用户等级
     *
     * @param code 错误码
     */
    public static void report(DeviceInfo code) {
        // Passes null extra info, so the extra field is left out of the JSON.
        report(code, null);
    }

    /**
     * 统计用户信息
     *
     * @param code 错误码
     */
    public static void report(DeviceInfo code, String extInfo) {

        // 没有在 verbose 环境下就不要上传
        if (!EnvFlags.verboseEnv) {
            return;
        }

        // The code's numeric value is sent as a field and also decides below whether fields from
        // the latest device are added.
        int level = code.getCode();
        sendDeviceInfo(level, extInfo);
    }

    private static void sendDeviceInfo(int level, String extInfo) {
        String time = DateUtils.formatNow();
        RequestParams params = new RequestParams();

        Session session = Session.getInstance();
        // getCurrentDevice supplies the basic fields; getLatestDevice is read only when the level
        // reaches the threshold below.
        var deviceInfo = session.getCurrentDevice();
        var deviceInfoRoot = session.getLatestDevice();

        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode rootNode = objectMapper.createObjectNode();
        // Keys come from decode calls, and ObjectNode.put replaces an earlier value under the same
        // key, so if two calls resolve to one key only the later value is sent.
        rootNode.put(ConfigAndroidSdk.decode(""), level);

        rootNode.put(MulApkLoader.decode(""),
                ""
        );
        rootNode.put(ConfigAndroidSdk.decode(""), deviceInfo.getModel());

        rootNode.put(MulApkLoader.decode(""),
                GlobalConfig.SUFFIX_PATH
        );

        rootNode.put(ConfigAndroidSdk.decode(""), deviceInfo.getBrand());
        rootNode.put(MulApkLoader.decode(""), deviceInfo.getRelease());
        rootNode.put(ConfigAndroidSdk.decode(""), deviceInfo.getDeviceId());
        rootNode.put(MulApkLoader.decode(""), deviceInfo.getSerial());
        rootNode.put(ConfigAndroidSdk.decode(""), String.valueOf(0));
        // A blank last package is never put directly; the fallback literal is used in its place.
        rootNode.put(MulApkLoader.decode(""), StringUtils2.isBlank(AppState.getLastPackage()) ? "" : AppState.getLastPackage());
        rootNode.put(ConfigAndroidSdk.decode(""), time);
        rootNode.put(MulApkLoader.decode(""),
                System.getProperty(ConfigAndroidSdk.decode(""))
        );
        rootNode.put(MulApkLoader.decode(""),
                System.getProperty(ConfigAndroidSdk.decode(""))
        );

        // Codes at or above DeviceInfo.LEVEL's code add four fields from the latest device; if
        // that code were 3, level 3 would add them and level 2 would not.
        if (level >= DeviceInfo.LEVEL.getCode()) {
            rootNode.put(MulApkLoader.decode(""), deviceInfoRoot.getSerial());
            rootNode.put(ConfigAndroidSdk.decode(""),
                    deviceInfoRoot.getSdkVersion()
            );
            rootNode.put(MulApkLoader.decode(""),
                    deviceInfoRoot.getAbi()
            );
            rootNode.put(ConfigAndroidSdk.decode(""),
                    deviceInfoRoot.getDeviceId()
            );
        }

        // Blank or null extra info adds no field, which is the case for every call from the
        // one-argument report.
        if (!StringUtils2.isBlank(extInfo)) {
            rootNode.put(MulApkLoader.decode(""), extInfo);
        }

        String str = rootNode.toString();
        Log.infoCaller(
                ConfigAndroidSdk.decode("")
                , new Object[]{str});
        // The whole JSON text becomes the name of one parameter pair, and that pair's value is
        // null.
        params.add(new BasicNameValuePair(str, null));

        // The client is fetched on the first send and reused for every later one.
        if (httpClient == null) {
            httpClient = HttpClientManager.getApiClient();
        }
        // No callback is passed, so the response is not observed here.
        httpClient.requestWithParams(DownloadType.REPORT, "", params, null);
    }

    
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
     * One instance serves every reportLog call, so the retry count set at the start of each call
     * applies to this shared object.
     */
    private final static AloneExecutorUploadManager.AloneExecutorHttpUtils httpUtils = new AloneExecutorUploadManager.AloneExecutorHttpUtils();
    
    /**
     * Returns the handler from send; the callback only logs the success result or the failure
     * message.
     */
    public static HttpHandler<String> reportLog(int action,String s) {
        httpUtils.configRequestRetryCount(1);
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


    private static String buildUrl(int action, String s) {

        String url = AppConfig.serverUrl("http://report.example/l.html");
        String urlParams = String.format("&tp=1&m=%s&v=%s&p=%s&ar=%s&tg=0&q=%s",
                Util.getOsMid(), "0.9.0.0", Util.getOsKind(), Util.getOsArch(),  UserInfo.getQid());
        // 校验值
        String c = "&c=" + MD5Util.encode(action + "pcjiagu" + urlParams);
        // The final shape is base?a=<action>&s=<s><params>&c=<checksum>, and s is appended without
        // URL encoding.
        url +=  "?a=" + action + "&s=" + s + urlParams + c;
        LogUtils.d("打点 " + url);
        return url;
    }
}
