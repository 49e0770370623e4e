package com.qihoo.jiagu.network.upload;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;
import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.net.error.ErrorHandler;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.callback.LoginCallback;
import com.qihoo.jiagu.network.callback.ProxyCallback;
import com.qihoo.jiagu.network.request.FormRequest;
import com.qihoo.jiagu.network.request.util.UrlSigner;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;

public class UploadApi {
    private static final HttpRequestClient client = HttpClientManager.getUploadClient();

    public static void submit(String packageName, String data, LoginCallback cb) {
        submitWithFile(packageName, data, null, null, cb);
    }

    public static void submitAsync(String packageName, String data) {
        RequestParams params = Bootstrap.createConfig();
        params.addHeader(UrlSigner.decode((Object) ""), CrashReport.decode(""));
        params.addHeader(UrlSigner.decode((Object) ""), CrashReport.decode(""));
        params.addHeader(UrlSigner.decode((Object) ""), CrashReport.decode(""));
        params.addFormParam(UrlSigner.decode((Object) ""), packageName);
        params.addFormParam(CrashReport.decode(""), data);
        client.requestWithParams(DownloadType.POST, "", params, new BaseTask<String>() {
            @Override
            public void execute(HttpResponseHolder<String> t) {
                Log.infoCaller("" + t.getBody(), new Object[0]);
                ReportUtil.report(AppReportEvent.EVENT_SUBMIT_ASYNC_SUCCESS);
            }

            @Override
            public void dispatch(ErrorHandler error, String message) {
                Log.infoCaller(LCUpload.decode(""), new Object[0]);
                ReportUtil.report(AppReportEvent.EVENT_SUBMIT_ASYNC_FAILED);
            }
        });
    }

    public static void uploadFile(String file, BaseTask<File> callback) {
        FormRequest request = new FormRequest(CrashReport.decode(""));
        RequestParams params = new RequestParams();
        params.addParams(request.getParams());
        client.downloadFile(DownloadType.POST, request.getUri().toString(), file, params, callback);
    }

    public static void submitWithFile(String packageName, String data, String hashFile, String hashPackage, LoginCallback cb) {
        FormRequest request = new FormRequest("");
        request.addParam(CrashReport.decode(""), StringUtils2.isBlank(packageName) ? AppState.getPackageName() : packageName);
        request.addParam(UrlSigner.decode((Object) ""), Md5Util.getStringMd5Hex(StringUtils2.isBlank(data) ? AppState.getBundleId() : data));
        request.addParam(CrashReport.decode(""), StringUtils2.isBlank(data) ? AppState.getBundleId() : data);
        request.addParam(UrlSigner.decode((Object) ""), "");
        if (!StringUtils2.isBlank(hashFile) && !StringUtils2.isBlank(hashPackage)) {
            request.addParam(CrashReport.decode(""), hashFile);
            request.addParam(UrlSigner.decode((Object) ""), hashPackage);
        }
        RequestParams params = new RequestParams();
        params.addParams(request.getParams());
        client.requestWithParams(DownloadType.POST, request.getUri().toString(), params, new ProxyCallback(cb, request));
    }
}
