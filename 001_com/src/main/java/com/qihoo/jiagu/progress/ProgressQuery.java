package com.qihoo.jiagu.progress;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.ProtectQueryParser;
import com.qihoo.jiagu.network.parser.ProtectStatus;
import com.qihoo.jiagu.network.parser.h5.H5ProtectQueryParser;
import com.qihoo.jiagu.network.parser.ios.IosProtectQueryParser;
import com.qihoo.jiagu.network.parser.sdk.SdkProtectQueryParser;

/**
 * 一个任务的加固进度轮询：每隔 retryWindow 按产品查询一次，应答交给产品的解析器后通知回调，
 * 直到应答说完成、失败或要求重新加固，或者被停止
 */
public class ProgressQuery<T extends AbstractIBaseParser & ProtectStatus> extends AbstractProgressQuery<T> {

    public enum Result {
        RUNNING, DONE, FAILED, RETRY
    }

    private final T parser;

    public ProgressQuery(ProductType productType, T parser) {
        this.delayFactor = productType.getCode();
        this.parser = parser;
    }

    /** 产品自己的进度解析器 */
    public static ProgressQuery<?> of(ProductType productType) {
        switch (productType) {
            case ANDROID_SDK:
                return new ProgressQuery<>(productType, new SdkProtectQueryParser());
            case H5:
            case TINY:
                return new ProgressQuery<>(productType, new H5ProtectQueryParser());
            case IOS:
                return new ProgressQuery<>(productType, new IosProtectQueryParser());
            default:
                return new ProgressQuery<>(productType, new ProtectQueryParser());
        }
    }

    /** 在后台轮询 taskId 的进度，每次有应答都调用 caller */
    public void start(String taskId, BaseRequest<T> caller) {
        Thread worker = new Thread(() -> {
            while (!pollingEnabled && getResult() == Result.RUNNING) {
                try {
                    Thread.sleep(retryWindow);
                } catch (InterruptedException e) {
                    return;
                }
                if (!pollingEnabled) {
                    pollProgress(taskId, caller);
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    public void stop() {
        disablePolling();
    }

    @Override
    protected void handleResult(String taskId, String result, BaseRequest<T> caller) {
        parser.parse(result);
        super.handleResult(taskId, result, caller);
    }

    /** 最近一次应答说的结果；报错或读不懂的应答算失败 */
    public Result getResult() {
        if (isError()) {
            return Result.FAILED;
        }
        if (parser.isRetry()) {
            return Result.RETRY;
        }
        int status = parser.getStatus();
        if (!ApkStatusCodes.isEnded(status)) {
            return Result.RUNNING;
        }
        return status < ApkStatusCodes.FAILED.getCode() ? Result.DONE : Result.FAILED;
    }

    public String getMessage() {
        return isError() ? parser.getErrorMsg() : parser.getMsg();
    }

    private boolean isError() {
        return parser.getErrorCode() != 0 && !parser.getRawResult().isEmpty();
    }
}
