package com.qihoo.jiagu.network.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.SeProtectStartParser;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;

/**
 * 文件传到云盘后，提交安卓SDK、H5、小程序、iOS的加固任务
 */
public class UploadTaskSender {
    private static final HttpRequestClient client = HttpClientManager.getDefaultClient();

    public static void sendAndroidSdkTask(TaskAndroidSdk task, ParserCallback<SeProtectStartParser> cb) {
        RequestParams params = fileParams(task.getFileName(), task.getFileMd5(), task.getFileSize(), task.getQid());
        params.putString(TaskLogger.decode(""), task.getSdkName());
        params.putString(TaskLogger.decode(""), task.getSdkVersion());
        params.putString(TaskLogger.decode(""), task.getSdkClass());
        client.requestWithParams(DownloadType.POST, ProductType.ANDROID_SDK.getServerUrl(), params, cb);
    }

    public static void sendH5Task(TaskH5 task, ParserCallback<SeProtectStartParser> cb) {
        RequestParams params = fileParams(task.getFileName(), task.getFileMd5(), task.getFileSize(), task.getQid());
        params.putString(TaskLogger.decode(""), task.getH5Type());
        params.putString(TaskLogger.decode(""), task.getTargetName());
        client.requestWithParams(DownloadType.POST, ProductType.H5.getServerUrl(), params, cb);
    }

    public static void sendTinyTask(TaskTiny task, ParserCallback<SeProtectStartParser> cb) {
        RequestParams params = fileParams(task.getFileName(), task.getFileMd5(), task.getFileSize(), task.getQid());
        params.putString(TaskLogger.decode(""), task.getTinyType());
        params.putString(TaskLogger.decode(""), task.getTargetName());
        client.requestWithParams(DownloadType.POST, ProductType.TINY.getServerUrl(), params, cb);
    }

    public static void sendIosTask(TaskIos task, ParserCallback<SeProtectStartParser> cb) {
        RequestParams params = fileParams(task.getFileName(), task.getFileMd5(), task.getFileSize(), task.getQid());
        params.putString(TaskLogger.decode(""), task.getApplicationName());
        params.putString(TaskLogger.decode(""), task.getPackageName());
        params.putString(TaskLogger.decode(""), task.getVersion());
        client.requestWithParams(DownloadType.POST, ProductType.IOS.getServerUrl(), params, cb);
    }

    private static RequestParams fileParams(String fileName, String fileMd5, String fileSize, String qid) {
        RequestParams params = Bootstrap.createConfig();
        params.putString(TaskLogger.decode(""), fileName);
        params.putString(TaskLogger.decode(""), fileMd5);
        params.putString(TaskLogger.decode(""), fileSize);
        params.putString(TaskLogger.decode(""), qid);
        params.putString(TaskLogger.decode(""), GlobalConfig.SUFFIX_PATH);
        params.putString(TaskLogger.decode(""), GlobalConfig.currentUser);
        return params;
    }
}
