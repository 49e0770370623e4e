package com.qihoo.jiagu.network.upload;

import com.b.b.x.KeystoreManager;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.HttpResponseStream;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.MessageParser;
import com.qihoo.jiagu.network.parser.NotifyParser;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;

public class ServerApi {
    private static final HttpRequestClient client = HttpClientManager.getDefaultClient();
    public static void fetchMessages(ParserCallback<MessageParser> cb) {
        RequestParams params = Bootstrap.createConfig();
        params.addQueryParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
        params.addQueryParam(LogApk.decode(""), GlobalConfig.currentUser);
        client.requestWithParams(DownloadType.GET, ServerUrls.messagePopUrl, params, cb);
    }

    public static void sendFeedback(String content, String contact,BaseTask<String> t) {
        RequestParams params = Bootstrap.createConfig();
        params.addFormParam(KeystoreManager.decode(""), content);
        params.addFormParam(LogApk.decode(""), contact);
        params.addFormParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
        params.addFormParam(LogApk.decode(""), GlobalConfig.currentUser);
        client.requestWithParams(DownloadType.POST, ServerUrls.bindPhoneUrl, params, t);
    }

    public static void reportEvent(String eventName, long ms, int state, String veiId, BaseTask<String> t) {
        RequestParams params = Bootstrap.createConfig();
        params.addFormParam(LogApk.decode(""), eventName);
        params.addFormParam(KeystoreManager.decode(""), String.valueOf(ms));
        params.addFormParam(LogApk.decode(""), String.valueOf(state));
        params.addFormParam(KeystoreManager.decode(""), veiId);
        params.addFormParam(LogApk.decode(""), GlobalConfig.SUFFIX_PATH);
        params.addFormParam(KeystoreManager.decode(""), GlobalConfig.currentUser);
        client.requestWithParams(DownloadType.POST, ServerUrls.sliceTokenUrl, params, t);
    }

    public static String queryStatus() {
        try {
            RequestParams params = Bootstrap.createConfig();
            params.addQueryParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
            params.addQueryParam(LogApk.decode(""), GlobalConfig.currentUser);
            HttpResponseStream httpResponseStream = client.execute(DownloadType.GET, ServerUrls.accountInfoUrl, params);
            String response = httpResponseStream.readContent();
            httpResponseStream.close();
            return response;
        } catch (Exception e) {
            return e.toString();
        }
    }

    public static void register(UserRegistrationInfo info, ParserCallback<AbstractIBaseParser> cb) {
        RequestParams params = Bootstrap.createConfig();
        params.addFormParam(KeystoreManager.decode(""), info.getName());
        params.addFormParam(LogApk.decode(""), info.getProducer());
        params.addFormParam(KeystoreManager.decode(""), info.getPhone());
        params.addFormParam(LogApk.decode(""), info.getQq());
        params.addFormParam(KeystoreManager.decode(""), info.getEmail());
        params.addFormParam(LogApk.decode(""), info.getAppName());
        params.addFormParam(KeystoreManager.decode(""), info.getCaptcha());
        params.addFormParam(LogApk.decode(""), String.valueOf(info.getType()));
        params.addFormParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
        params.addFormParam(LogApk.decode(""), GlobalConfig.currentUser);
        client.requestWithParams(DownloadType.POST, ServerUrls.accountUpdateUrl, params, cb);
    }

    public static void queryAppInfo(String phone,BaseTask<String> t) {
        RequestParams params = Bootstrap.createConfig();
        params.addFormParam(KeystoreManager.decode(""), phone);
        params.addFormParam(LogApk.decode(""), GlobalConfig.SUFFIX_PATH);
        params.addFormParam(KeystoreManager.decode(""), GlobalConfig.currentUser);
        client.requestWithParams(DownloadType.POST, ServerUrls.captchaUrl, params, t);
    }
    public static String fetchAppToken() {
        String response = null;
        RequestParams params = Bootstrap.createConfig();
        params.addFormParam("", AppState.getLastPackage());
        params.addFormParam(LogApk.decode(""), GlobalConfig.SUFFIX_PATH);
        params.addFormParam(KeystoreManager.decode(""), GlobalConfig.currentUser);
        try {
            HttpResponseStream httpResponseStream = client.execute(DownloadType.POST, ServerUrls.popupContentUrl, params);
            response = httpResponseStream.readContent();
            httpResponseStream.close();
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return response;
    }

    public static String fetchLicense() {
        try {
            RequestParams params = Bootstrap.createConfig();
            params.addQueryParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
            params.addQueryParam(LogApk.decode(""), GlobalConfig.currentUser);
            HttpResponseStream httpResponseStream = client.execute(DownloadType.GET, ServerUrls.accountCheckUrl, params);
            String response = httpResponseStream.readContent();
            httpResponseStream.close();
            return response;
        } catch (Exception e) {
            return e.toString();
        }
    }

    public static String fetchAccount() {
        try {
            RequestParams params = Bootstrap.createConfig();
            params.addQueryParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
            params.addQueryParam(LogApk.decode(""), GlobalConfig.currentUser);
            HttpResponseStream httpResponseStream = client.execute(DownloadType.GET, ServerUrls.accountNotifyUrl, params);
            String response = httpResponseStream.readContent();
            httpResponseStream.close();
            return response;
        } catch (Exception e) {
            return e.toString();
        }
    }

    public static String fetchVersion() {
        String response = null;
        try {
            RequestParams params = Bootstrap.createConfig();
            params.addFormParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
            params.addFormParam(LogApk.decode(""), GlobalConfig.currentUser);
            HttpResponseStream httpResponseStream = client.execute(DownloadType.POST, ServerUrls.serviceListUrl, params);
            response = httpResponseStream.readContent();
            httpResponseStream.close();
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return response;
    }

    public static String fetchUpdate() {
        String response = null;
        try {
            RequestParams params = Bootstrap.createConfig();
            params.addFormParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
            params.addFormParam(LogApk.decode(""), GlobalConfig.currentUser);
            HttpResponseStream httpResponseStream = client.execute(DownloadType.POST, ServerUrls.userCheckUrl, params);
            response = httpResponseStream.readContent();
            httpResponseStream.close();
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
        return response;
    }

    public static void subscribeNotify(ParserCallback<NotifyParser> cb) {
        RequestParams params = Bootstrap.createConfig();
        params.addQueryParam(KeystoreManager.decode(""), GlobalConfig.SUFFIX_PATH);
        params.addQueryParam(LogApk.decode(""), GlobalConfig.currentUser);
        client.requestWithParams(DownloadType.GET, ServerUrls.infoContentUrl, params, cb);
    }

}
