/*
 * Builds parameter sets for download-address requests and sends them through one shared
 * authenticated HTTP client. requestByType and requestUrl are asynchronous: each either passes its
 * params to requestWithParams together with the caller's task, or reports an error through
 * task.dispatch with a new ErrorHandler. fetchSync sends a request for the MULTI product and
 * returns the response body, or null when the code is another product, the path is empty or the
 * call fails. Each method starts from Bootstrap.createConfig() and then adds the public key,
 * GlobalConfig.SUFFIX_PATH and GlobalConfig.currentUser.
 */
package com.qihoo.jiagu.network.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.bean.Channel;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.HttpResponseStream;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

/**
 * Jia壳 API请求
 */
public class ApiRequest {

    /**
     * Created once when the class loads and shared by all three methods.
     */
    private static final HttpRequestClient client = HttpClientManager.getAuthClient();

    public static void requestByType(String appPublicKey, double productType, BaseTask<String> task) {
        RequestParams params = Bootstrap.createConfig();

        // fromCode maps the double code to a ProductType; null is reported through the task and no
        // request is sent.
        ProductType productTypeObj = ProductType.fromCode(productType);
        if (productTypeObj != null) {
            String param = "";
            // Only IOS, ANDROID_SDK, H5 and TINY pick a parameter name; any other type keeps param
            // as the initial empty string and ends in the error dispatch.
            switch (productTypeObj) {
                case IOS:
                    param = Channel.unscramble("");
                    break;
                case ANDROID_SDK:
                case H5:
                case TINY:
                    param = AssetsInfo.unscramble("");
                    break;
            }
            if (!StringUtils2.isBlank(param)) {
                params.put(param, appPublicKey);
                params.put(Channel.unscramble(""), GlobalConfig.SUFFIX_PATH);
                params.put(AssetsInfo.unscramble(""), GlobalConfig.currentUser);

                // The request path comes from the product type, while the download type here is
                // always URL.
                client.requestWithParams(DownloadType.URL, productTypeObj.getPath(), params, task);
            } else {
                task.dispatch(new ErrorHandler(), Channel.unscramble(""));
            }
        } else {
            task.dispatch(new ErrorHandler(), AssetsInfo.unscramble(""));
        }
    }

    public static void requestUrl(String appPublicKey, double productCode, String channelInfo, BaseTask<String> task) {
        RequestParams params = Bootstrap.createConfig();

        DownloadType product = DownloadType.URL;
        // Exact double comparison against the DEFAULT code; that product fills params with set
        // instead of put and switches the download type to CLIENT.
        if (productCode == ProductType.DEFAULT.getCode()) {
            params.set(Channel.unscramble(""), appPublicKey);
            params.set(AssetsInfo.unscramble(""), GlobalConfig.SUFFIX_PATH);
            params.set(Channel.unscramble(""), GlobalConfig.currentUser);
            product = DownloadType.CLIENT;
        } else {
            params.put(AssetsInfo.unscramble(""), appPublicKey);
            params.put(Channel.unscramble(""), GlobalConfig.SUFFIX_PATH);
            params.put(AssetsInfo.unscramble(""), GlobalConfig.currentUser);
            // The channel info is added only for the MULTI product, and only when it is not blank.
            if (productCode == ProductType.MULTI.getCode() && !StringUtils2.isBlankString(channelInfo, true)) {
                params.put(Channel.unscramble(""), channelInfo);
            }
        }

        // formatCode turns the numeric code into the request path; when allEmpty reports it empty,
        // an error is dispatched and nothing is sent.
        String formatCode = ProductType.formatCode(productCode);
        if (!StringUtils2.allEmpty(formatCode)) {
            client.requestWithParams(product, formatCode, params, task);
        } else {
            task.dispatch(new ErrorHandler(), AssetsInfo.unscramble(""));
        }
    }

    /**
     * 使用同步请求获取多渠道请求返回的数据
     */
    public static String fetchSync(String appPublicKey, double productCode) {
        RequestParams params = Bootstrap.createConfig();
        // Only the MULTI product is fetched; any other code returns null without a request.
        if (productCode == ProductType.MULTI.getCode()) {
            params.put(Channel.unscramble(""), appPublicKey);
            params.put(AssetsInfo.unscramble(""), GlobalConfig.SUFFIX_PATH);
            params.put(Channel.unscramble(""), GlobalConfig.currentUser);
            String formatCode = ProductType.formatCode(productCode);
            if (!StringUtils2.allEmpty(formatCode)) {
                // try-with-resources closes the response stream after readContent, also when
                // reading throws.
                try (HttpResponseStream httpResponseStream = client.execute(DownloadType.URL, formatCode, params)) {
                    return httpResponseStream.readContent();
                } catch (Exception e) {
                    // Failures are logged and fall through to the null return, so callers cannot
                    // tell a failed request from an unsupported product.
                    Log.exception(e, AssetsInfo.unscramble(""));
                }
            }
        }
        return null;
    }
}
