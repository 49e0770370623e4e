package com.qihoo.jiagu.util;

import com.app.migration.loader.MulApkLoader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.DeviceInfo;
import com.qihoo.jiagu.EnvFlags;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.ui.DownloadType;

import org.apache.hc.core5.http.message.BasicNameValuePair;

public class ReportUtil {

    private static final HttpRequestClient httpClient = HttpClientManager.getApiClient();

    /**
     * 统计用户等级
     *
     * @param code 错误码
     */
    public static void report(DeviceInfo code) {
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

        int level = code.getCode();
        sendDeviceInfo(level, extInfo);
    }

    private static void sendDeviceInfo(int level, String extInfo) {
        String time = DateUtils.formatNow();
        RequestParams params = new RequestParams();

        Session session = Session.getInstance();
        var deviceInfo = session.getCurrentDevice();
        var deviceInfoRoot = session.getLatestDevice();

        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode rootNode = objectMapper.createObjectNode();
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
        rootNode.put(MulApkLoader.decode(""), StringUtils2.isBlank(AppState.getLastPackage()) ? "" : AppState.getLastPackage());
        rootNode.put(ConfigAndroidSdk.decode(""), time);
        rootNode.put(MulApkLoader.decode(""),
                System.getProperty(ConfigAndroidSdk.decode(""))
        );
        rootNode.put(MulApkLoader.decode(""),
                System.getProperty(ConfigAndroidSdk.decode(""))
        );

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

        if (!StringUtils2.isBlank(extInfo)) {
            rootNode.put(MulApkLoader.decode(""), extInfo);
        }

        String str = rootNode.toString();
        Log.infoCaller(
                ConfigAndroidSdk.decode("")
                , new Object[]{str});
        params.add(new BasicNameValuePair(str, null));

        httpClient.requestWithParams(DownloadType.REPORT, "", params, null);
    }

}
