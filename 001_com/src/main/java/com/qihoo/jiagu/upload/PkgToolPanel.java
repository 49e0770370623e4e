package com.qihoo.jiagu.upload;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.b.o.ApkSignParams;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUploadEvent;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.parser.ProtectQueryParser;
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
        requestUploadToken(new PkgToolPanel$8(this, new UploadTokenParser()));
    }

    /**
     * 经代理直接上传源文件
     */
    public void resume() {
        running = true;
        UploadRequest.uploadFile(fileName, appId, ratio, new PkgToolPanel$1(this, new UploadParser()));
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
     * 下载经 PkgToolPanel$3 交给 callback
     */
    @Override
    public void setUploadCallback(TransferNotifier callback) {
        this.uploadCallback = callback;
        super.setUploadCallback(new PkgToolPanel$3(this));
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
}
