package com.qihoo.jiagu.upload;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.b.o.ApkSignParams;
import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.bean.upload.OnUploadListener;
import com.qihoo.jiagu.bean.upload.UploadError;
import com.qihoo.jiagu.bean.upload.liveCloud.FileKeyGenerator;
import com.qihoo.jiagu.bean.upload.liveCloud.FileRecorder;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUploadEvent;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.ChannelGetParser;
import com.qihoo.jiagu.network.parser.ProtectQueryParser;
import com.qihoo.jiagu.network.parser.ProtectStartParser;
import com.qihoo.jiagu.network.parser.upload.UploadParser;
import com.qihoo.jiagu.network.parser.upload.UploadTokenParser;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.network.upload.ApiRequest;
import com.qihoo.jiagu.network.upload.UploadRequest;
import com.qihoo.jiagu.signing.SigningRequest;
import com.qihoo.jiagu.task.signing.SigningJob;
import com.qihoo.jiagu.task3.Dispatcher;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import lombok.Setter;

/**
 * 服务端加固的一个任务（APK、AAB、APK插件、鸿蒙、鸿蒙NEXT）：
 * release 取上传凭证后把源文件分块传到云盘，resume/retry 经代理直接上传，两条路都在开启加固后报告 infoKey；
 * afterUpload 取下载地址并下载加固结果，onFinish 做下载后的本地处理（子类实现）。
 * 进度和结果交给 uploadListener（上传）和 uploadCallback（下载），filePath 是任务ID。
 */
public class PkgToolPanel<E> extends UploadTask<E, ProtectQueryParser> {
    protected final HttpRequestClient downloadManager = HttpClientManager.getFallbackClient();
    /** 源文件路径 */
    protected String appId;
    /** 产品类型代码 */
    protected double ratio;
    protected final ProductType productType;
    protected String outputPath;
    @Setter
    protected Group group;
    protected int status;
    protected int steps;
    protected boolean running;

    public PkgToolPanel(String taskId, ProductType productType) {
        this.filePath = taskId;
        this.productType = productType;
        this.ratio = productType.getCode();
        this.platformType = productType.getCode();
    }

    protected void init(E task, String sourcePath, String recordedPath, String outputPath) {
        this.task = task;
        this.appId = sourcePath;
        this.region = sourcePath;
        this.fileName = new File(sourcePath).getName();
        this.outputPath = StringUtils2.isBlank(outputPath) ? recordedPath : outputPath;
    }

    /**
     * 加固结果的保存路径
     */
    public String getResultPath() {
        return outputPath + File.separator + "protected_" + fileName;
    }

    /**
     * 取上传凭证，之后分块上传源文件
     */
    @Override
    public void release() {
        running = true;
        uploadHost = fileName;
        uploadToken2 = UUID.randomUUID().toString();
        requestUploadToken(new UploadTokenCallback(this, new UploadTokenParser()));
    }

    /**
     * 经代理直接上传源文件
     */
    public void resume() {
        running = true;
        UploadRequest.uploadFile(fileName, appId, ratio, new ProxyUploadCallback(this, new UploadParser()));
    }

    public void retry() {
        resume();
    }

    /**
     * 取下载地址并下载加固结果到 getResultPath()
     */
    @Override
    public void afterUpload() {
        running = true;
        ApiRequest.requestUrl(appInfoKey, platformType, null, resultCallback());
    }

    @Override
    protected String getCacheDir() {
        return getResultPath();
    }

    @Override
    public void setUploadListener(TransferReporter listener) {
        super.setUploadListener(listener);
        this.uploadListener = listener;
    }

    /**
     * 下载经 DownloadForwarder 交给 callback
     */
    @Override
    public void setUploadCallback(TransferNotifier callback) {
        this.uploadCallback = callback;
        super.setUploadCallback(new DownloadForwarder(this));
    }

    /**
     * 用签名配置签名下载的加固结果，结果交给 group
     */
    protected void sign(SignInfo signInfo) {
        if (signInfo == null || group == null) {
            return;
        }
        String signedPath = outputPath + File.separator + "signed_" + fileName;
        ApkSignParams params = new ApkSignParams(filePath, getResultPath(), signedPath, signInfo.getKeyPath(),
                signInfo.getKeyPassword(), signInfo.getAlias(), signInfo.getAliasPassword());
        ArrayList<SigningRequest> results = new ArrayList<>();
        results.add(new Dispatcher().executeSignTask(new SigningJob(params)));
        group.addAll(filePath, results);
    }

    /**
     * 取消上传
     */
    @Override
    public void beforeUpload() {
        running = false;
        LCUploadEvent event = uploadEvents.remove(filePath);
        if (event != null) {
            event.onEvent();
        }
    }

    @Override
    public void reset() {
        beforeUpload();
    }

    public void setToken(String token) {
        this.uploadToken = token;
    }

    public void setStatus(int status) {
        this.status = status;
        this.running = !ApkStatusCodes.isEnded(status) && status != ApkStatusCodes.NONE.getCode();
    }

    public void updateStatus(int status) {
        setStatus(status);
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isComplete() {
        return ApkStatusCodes.isEnded(status) && status < ApkStatusCodes.FAILED.getCode();
    }

    public double getProgress() {
        return isComplete() ? 1.0D : 0.0D;
    }

    public void note() {
        Log.info(filePath + " " + status + " " + steps);
    }

    public void noteText(String text, boolean error) {
        if (error) {
            Log.error(filePath + " " + text);
        } else {
            Log.info(filePath + " " + text);
        }
    }

    private static class ProxyUploadCallback extends ParserCallback<UploadParser> {
        final PkgToolPanel task;

        @Override
        public void onParsed(UploadParser response) {
            if (response.getErrorCode() == 0) {
                PkgToolPanel task = this.task;
                task.uploadHost = response.getApkInfoKey();
                UploadRequest.uploadTask(this.task.uploadHost, this.task.appId, this.task.ratio, this.task.filePath, new ProtectStartCallback(task, new ProtectStartParser()));
                return;
            }
            this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), (3 & 4) != 0);
        }

        @Override
        public void onError(int code, String msg) {
            this.task.uploadListener.reportResult(this.task.filePath, code, msg, 5 >> 3 != 0);
        }

        @Override
        public void onStart() {
            this.task.uploadListener.onStart(this.task.filePath);
        }

        @Override
        public void updateProgress(long contentLength, long bytesRead, boolean done) {
            this.task.uploadListener.updateProgress(this.task.filePath, bytesRead, contentLength);
        }

        public ProxyUploadCallback(PkgToolPanel pkgToolPanel, UploadParser uploadParser) {
            super(uploadParser);
            this.task = pkgToolPanel;
        }
    }

    private static class DownloadForwarder extends TransferNotifier {
        final PkgToolPanel task;

        @Override
        public void updateProgress(String path, long bytesRead, long contentLength, boolean done) {
            this.task.uploadCallback.updateProgress(path, bytesRead, contentLength, done);
        }

        @Override
        public void onStart(String path) {
            this.task.uploadCallback.onStart(path);
        }

        @Override
        public void reportFile(String path, File file) {
            this.task.uploadCallback.reportFile(path, file);
        }

        DownloadForwarder(PkgToolPanel pkgToolPanel) {
            this.task = pkgToolPanel;
        }

        @Override
        public void reportFailure(String path) {
            this.task.uploadCallback.reportFailure(path);
        }

        @Override
        public void reportResult(String path, int code, String msg, boolean flag) {
            this.task.uploadCallback.reportResult(path, code, msg, (3 ^ 3) != 0);
        }

        @Override
        public void reportComplete(String path, HttpResponseHolder<File> httpResponseHolder) {
            this.task.uploadCallback.reportComplete(path, httpResponseHolder);
        }
    }

    private static class ChannelCallback extends ParserCallback<ChannelGetParser> {
        final PkgToolPanel task;
        final String token;

        ChannelCallback(PkgToolPanel pkgToolPanel, ChannelGetParser channelGetParser, String token) {
            super(channelGetParser);
            this.task = pkgToolPanel;
            this.token = token;
        }

        @Override
        public void onParsed(ChannelGetParser response) {
            if (response.getErrorCode() != 0) {
                this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), true);
                return;
            }
            this.task.uploadHost = this.token;
            try {
                this.task.uploadEvents.put(this.task.filePath, LCUpload.startUpload(new File(this.task.appId), this.token,
                        new BlockUploadListener(this.task), new FileRecorder(this.task.outputPath), new FileKeyGenerator()));
            } catch (Exception e) {
                this.task.uploadListener.reportResult(this.task.filePath, 0, e.toString(), true);
            }
        }

        @Override
        public void onError(int code, String msg) {
            this.task.uploadListener.reportResult(this.task.filePath, code, msg, true);
        }
    }

    private static class ProtectStartCallback extends ParserCallback<ProtectStartParser> {
        final PkgToolPanel task;

        public ProtectStartCallback(PkgToolPanel pkgToolPanel, ProtectStartParser protectStartParser) {
            super(protectStartParser);
            this.task = pkgToolPanel;
        }

        @Override
        public void onError(int code, String msg) {
            this.task.uploadListener.reportResult(this.task.filePath, code, msg, (2 & 5) != 0);
        }

        @Override
        public void onParsed(ProtectStartParser response) {
            if (response.getErrorCode() == 0) {
                this.task.appInfoKey = response.getAppInfoKey();
                if (!StringUtils2.isBlank(this.task.appInfoKey)) {
                    this.task.uploadListener.reportMessage(this.task.filePath, this.task.appInfoKey);
                    return;
                } else {
                    this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), (3 ^ 3) != 0);
                    return;
                }
            }
            this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), (2 & 5) != 0);
        }
    }

    private static class BlockUploadListener implements OnUploadListener {
        final PkgToolPanel task;

        @Override
        public void onBlockError(int code, String msg) {
            Log.errorCaller(TaskIos.decodeXor(""), getClass().getSimpleName(), code, msg);
            this.task.uploadListener.reportStatus(code, msg);
        }

        @Override
        public void onSuccess(String result) {
            UploadRequest.uploadTask(this.task.uploadHost, this.task.appId, this.task.ratio, this.task.filePath, new ProtectStartCallback(this.task, new ProtectStartParser()));
        }

        @Override
        public void onByteProgress(long curByte, long totalByte) {
            this.task.uploadListener.updateProgress(this.task.filePath, curByte, totalByte);
        }

        BlockUploadListener(PkgToolPanel pkgToolPanel) {
            this.task = pkgToolPanel;
        }

        @Override
        public void onError(UploadError error) {
            this.task.uploadListener.reportResult(this.task.filePath, error.getErrCode(), error.getErrMsg(), ((-(-1)) != 0));
        }

        @Override
        public void onBlockProgress(int curBlock, int totalBlock) {
        }
    }

    private static class UploadTokenCallback extends ParserCallback<UploadTokenParser> {
        final PkgToolPanel task;

        @Override
        public void onParsed(UploadTokenParser response) {
            if (response.getErrorCode() == 0) {
                RequestParams requestParams = Bootstrap.createConfig();
                requestParams.put(BrowserLauncher.decode((Object) ""), Update.decodeString(""));
                requestParams.put(BrowserLauncher.decode((Object) ""), GlobalConfig.SUFFIX_PATH);
                requestParams.put(Update.decodeString(""), GlobalConfig.currentUser);
                this.task.downloadManager.requestWithParams(DownloadType.CHANNEL, ServerUrls.uploadChannelUrl, requestParams, new ChannelCallback(this.task, new ChannelGetParser(), response.getToken()));
                return;
            }
            this.task.uploadListener.reportResult(this.task.filePath, response.getErrorCode(), response.getErrorMsg(), 5 >> 2 != 0);
        }

        @Override
        public void onError(int code, String msg) {
            this.task.uploadListener.reportResult(this.task.filePath, code, msg, -(-1) != 0);
        }

        public UploadTokenCallback(PkgToolPanel pkgToolPanel, UploadTokenParser uploadTokenParser) {
            super(uploadTokenParser);
            this.task = pkgToolPanel;
        }

        @Override
        public void onFailure() {
            this.task.uploadListener.reportFailure(this.task.filePath);
        }
    }
}
