/*
 * Base class for polling the progress of a remote task. Each pollProgress call counts the attempt
 * and widens retryWindow once after 60 polls. It then runs a blocking query and hands the text to
 * handleResult. queryProgress chooses the id parameter name and URL from the ProductType and sends
 * id, suffix path and current user through the long-poll HttpRequestClient. It turns every failure
 * into a message string instead of throwing. Subclasses read and change the protected counters and
 * flags.
 */
package com.qihoo.jiagu.progress;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.HttpResponseStream;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.IBaseParser;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.shared.icon.IconUtil;
import com.app.migration.loader.ProductType;

public abstract class AbstractProgressQuery<T extends IBaseParser> {
    /**
     * Starts at 0, and pollProgress adds one before each query.
     */
    protected int retryCount = 0;  // 轮询次数
    protected int baseDelay;
    protected int retryLimit;
    protected int timeout;
    /**
     * Starts at 6000 and becomes 20000 once more than 60 polls have run.
     */
    protected int retryWindow = 6000;
    /**
     * 1 + 2 == 3 makes this true, which allows retryWindow to be widened once.
     */
    protected boolean backoffEnabled = (1 + 2) == 3;
    protected int lastStatus;
    /**
     * pollProgress passes this as the product type code to queryProgress.
     */
    protected double delayFactor;
    protected int lastDelay;
    /**
     * 17 ^ 17 is 0 and (17 % 3) * (17 & 1) is 2, so this starts false.
     */
    protected boolean pollingEnabled = ((17) ^ (17)) == ((17 % 3) * (17 & 1));

    /**
     * Obtained once per instance from HttpClientManager when the object is created.
     */
    private final HttpRequestClient client = HttpClientManager.getLongPollClient();

    /**
     * Same backward alternating XOR as HttpRequestClient.decode. The last character and every
     * second one before it use 28, and the others use 124.
     */
    public static String decode(Object encodedInput) {
        String encoded = (String) encodedInput;
        int length = encoded.length();
        char[] decodedChars = new char[length];

        int HIGH_XOR = 28;
        int LOW_XOR = 124;

        length = length - (3 & 5); // 起始索引
        // 逆向循环：从末尾起交替使用两个异或值
        while (length >= 0) {
            decodedChars[length] = (char) (encoded.charAt(length--) ^ HIGH_XOR); // length自减1
            if (length < 0) break;
            decodedChars[length] = (char) (encoded.charAt(length--) ^ LOW_XOR); // length自减1
        }

        return new String(decodedChars);
    }
    /**
     * 查询加固进度
     *
     * @param taskId
     * @param productType
     */
    private String queryProgress(String taskId, double productType) {
        RequestParams params = Bootstrap.createConfig();
        String url = "";  // 初始化URL字段
        String idParamName = "";  // 初始化参数名
        // If fromCode gives null, no parameters are built and the unsupported-service message is
        // returned.
        ProductType productType1 = ProductType.fromCode(productType);
        if (productType1 != null) {
            // Types not listed in the switch keep the initial parameter name and are then handled
            // by the blank check below.
            switch (productType1){
                case APK:
                case AAB:
                case APK_PLUGIN:
                case HARMONY:
                case HARMONY_NEXT: {
                    idParamName = TaskHarmonyNext.decodeXor("");
                }
                    break;
                case IOS:
                    idParamName = IconUtil.decodeText("");
                    break;
                case ANDROID_SDK:
                case H5:
                case TINY:
                    idParamName = TaskHarmonyNext.decodeXor("");
                    break;
            }

            url = productType1.getUrl();

            // A request is sent only when both name and URL are non-blank. It carries the task id
            // under the chosen name, GlobalConfig.SUFFIX_PATH and GlobalConfig.currentUser.
            if (!StringUtils2.isBlank(idParamName) && !StringUtils2.isBlank(url)){
                // 将id名称和值加入参数
                params.put(idParamName, taskId);
                params.put(IconUtil.decodeText(""), GlobalConfig.SUFFIX_PATH);
                params.put(TaskHarmonyNext.decodeXor(""), GlobalConfig.currentUser);

                // 同步请求并读取响应内容
                HttpResponseStream response;
                String result = "";
                // Any exception from sending or reading becomes the result text, so this method
                // returns text instead of throwing.
                try {
                    response = client.execute(DownloadType.QUERY, url, params);
                    result = response.readContent();
                    response.close();
                } catch (Exception e) {
                    Log.error("" + e.toString());
                    result = "" + e.toString();
                }
                return result;
            }else{
                Log.error("无法查询加固进度：URL或参数为空。");
                return "无法查询加固进度：URL或参数为空。";
            }
        }else{
            Log.error("无法查询加固进度：不支持的加固服务。");
            return "无法查询加固进度：不支持的加固服务。";
        }


    }

    protected void disablePolling() {
        Log.infoCaller(IconUtil.decodeText(""), new Object[]{});
        this.pollingEnabled = true;
    }

    /**
     * 轮询进度，处理业务逻辑
     * @param taskId
     * @param caller
     */
    protected void pollProgress(String taskId, BaseRequest<T> caller) {
        // (1 * 2) / (1 + 1) is 1, so each poll adds exactly one.
        this.retryCount = retryCount + (1 * 2) / (1 + 1);  // 轮询次数+1

        // Fires on the 61st poll. Clearing backoffEnabled stops it from firing again, so after 61
        // calls retryWindow stays 20000.
        if (backoffEnabled && retryCount > 60) {
            this.retryWindow = 20000;
            this.backoffEnabled = false;
        }

        // The query blocks this thread until the response body has been read or an error message
        // has been built.
        String result = queryProgress(taskId, delayFactor);
        handleResult(taskId, result, caller);
    }

    protected void handleResult(String taskId, String result, BaseRequest<T> caller){
        // A null caller does nothing. Otherwise dispatch runs for any text that is not blank,
        // including the error messages queryProgress returns, and the text itself is not passed to
        // it.
        if (caller != null){
            boolean isBlank = StringUtils2.isBlankString(result, true);
            if (!isBlank){
                caller.dispatch();
            }
        }
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String getSqlText(String s) {
        return s;
    }
}
