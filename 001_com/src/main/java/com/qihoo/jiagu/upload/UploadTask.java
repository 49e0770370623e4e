package com.qihoo.jiagu.upload;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.bean.upload.OnUploadListener;
import com.qihoo.jiagu.bean.upload.UploadError;
import com.qihoo.jiagu.bean.upload.liveCloud.FileKeyGenerator;
import com.qihoo.jiagu.bean.upload.liveCloud.FileRecorder;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUploadEvent;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.callback.ParserCallback;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.DownloadUrlParser;
import com.qihoo.jiagu.network.parser.SeProtectStartParser;
import com.qihoo.jiagu.network.parser.upload.UploadTokenParser;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.network.upload.ApiRequest;
import com.qihoo.jiagu.network.upload.ServerApi;
import com.qihoo.jiagu.network.upload.UploadTaskSender;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.util.HashMap;

import lombok.Generated;

public class UploadTask<T, Q extends AbstractIBaseParser> extends UploadTaskBase<Q> {
    protected TransferReporter listener;
    protected String fileName;
    protected TransferNotifier callback;
    protected HashMap<String, LCUploadEvent> uploadEvents2 = new HashMap();
    protected String uploadToken2;
    protected double platformType;
    protected T task;

    protected void bindTask(T task, String uploadToken) {
        this.task = task;
        this.uploadToken = uploadToken;
    }

    protected String getCacheDir() {
        return this.uploadToken + "jiagu_" + this.fileName;
    }

    private void startUpload(String uploadToken) {
        File file = new File(this.region);

        try {
            LCUploadEvent event = LCUpload.startUpload(file, uploadToken, new OnUploadListener() {
                @Override
                public void onByteProgress(long uploadedByte, long total) {
                    UploadTask.this.listener.updateProgress(UploadTask.this.filePath, uploadedByte, total);
                }

                @Override
                public void onBlockProgress(int uploadedBlock, int total) {
                }

                @Override
                public void onBlockError(int errorCode, String errorMsg) {
                    Log.infoCaller("upload errorcode " + errorCode + " errormsg " + errorMsg);
                    UploadTask.this.listener.reportStatus(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(String qDownLink) {
                    switch (ProductType.fromValue(UploadTask.this.platformType)) {
                        case ANDROID_SDK:
                            UploadTaskSender.sendAndroidSdkTask((TaskAndroidSdk)UploadTask.this.task, new ParserCallback<SeProtectStartParser>(new SeProtectStartParser(ProductType.ANDROID_SDK)) {
                                @Override
                                public void onError(int error, String msg) {
                                    UploadTask.this.listener.reportResult(UploadTask.this.filePath, error, msg, false);
                                }

                                @Override
                                public void onParsed(SeProtectStartParser parser) {
                                    if (parser.getErrorCode() == 0) {
                                        UploadTask.this.appInfoKey = parser.getInfoKeyId();
                                        if (!StringUtils2.isBlank(UploadTask.this.appInfoKey)) {
                                            UploadTask.this.listener.reportMessage(UploadTask.this.filePath, UploadTask.this.appInfoKey);
                                        } else {
                                            UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                        }
                                    } else {
                                        UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                    }
                                }
                            });
                            break;
                        case H5:
                            UploadTaskSender.sendH5Task((TaskH5)UploadTask.this.task, new ParserCallback<SeProtectStartParser>(new SeProtectStartParser(ProductType.H5)) {
                                @Override
                                public void onError(int error, String msg) {
                                    UploadTask.this.listener.reportResult(UploadTask.this.filePath, error, msg, false);
                                }

                                @Override
                                public void onParsed(SeProtectStartParser parser) {
                                    if (parser.getErrorCode() == 0) {
                                        UploadTask.this.appInfoKey = parser.getInfoKeyId();
                                        if (!StringUtils2.isBlank(UploadTask.this.appInfoKey)) {
                                            UploadTask.this.listener.reportMessage(UploadTask.this.filePath, UploadTask.this.appInfoKey);
                                        } else {
                                            UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                        }
                                    } else {
                                        UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                    }
                                }
                            });
                            break;
                        case IOS:
                            UploadTaskSender.sendIosTask((TaskIos)UploadTask.this.task, new ParserCallback<SeProtectStartParser>(new SeProtectStartParser(ProductType.IOS)) {
                                @Override
                                public void onError(int error, String msg) {
                                    UploadTask.this.listener.reportResult(UploadTask.this.filePath, error, msg, false);
                                }

                                @Override
                                public void onParsed(SeProtectStartParser parser) {
                                    if (parser.getErrorCode() == 0) {
                                        UploadTask.this.appInfoKey = parser.getInfoKeyId();
                                        if (!StringUtils2.isBlank(UploadTask.this.appInfoKey)) {
                                            UploadTask.this.listener.reportMessage(UploadTask.this.filePath, UploadTask.this.appInfoKey);
                                        } else {
                                            UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                        }
                                    } else {
                                        UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                    }
                                }
                            });
                            break;
                        case TINY:
                            UploadTaskSender.sendTinyTask((TaskTiny)UploadTask.this.task, new ParserCallback<SeProtectStartParser>(new SeProtectStartParser(ProductType.TINY)) {
                                @Override
                                public void onError(int error, String msg) {
                                    UploadTask.this.listener.reportResult(UploadTask.this.filePath, error, msg, false);
                                }

                                @Override
                                public void onParsed(SeProtectStartParser parser) {
                                    if (parser.getErrorCode() == 0) {
                                        UploadTask.this.appInfoKey = parser.getInfoKeyId();
                                        if (StringUtils2.isBlank(UploadTask.this.appInfoKey)) {
                                            UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                        } else {
                                            UploadTask.this.listener.reportMessage(UploadTask.this.filePath, UploadTask.this.appInfoKey);
                                        }
                                    } else {
                                        UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                                    }

                                }
                            });
                    }

                }

                @Override
                public void onError(UploadError errors) {
                    Log.infoCaller("alex, " + errors.toString());
                    UploadTask.this.listener.reportResult(UploadTask.this.filePath, errors.getErrCode(), errors.getErrMsg(), false);
                }
            }, new FileRecorder(this.uploadToken), new FileKeyGenerator());
            this.uploadEvents2.put(this.filePath, event);
        } catch (Exception e) {
            switch (ProductType.fromValue(this.platformType)) {
                case ANDROID_SDK:
                    Log.error("安卓SDK加固上传云盘异常：" + e.toString());
                    break;
                case H5:
                case TINY:
                    Log.error("H5加固上传云盘异常：" + e.toString());
                    break;
                case IOS:
                    Log.error("iOS加固上传云盘异常：" + e.toString());
            }
            this.listener.reportResult(this.filePath, -1, e.toString(), false);
        }

    }

    /**
     * 按源文件大小取上传凭证，应答交给 tokenCallback
     */
    protected void requestUploadToken(ParserCallback<UploadTokenParser> tokenCallback) {
        long fileSize = FileUtil.getFileSize(this.region);
        // number of 512 KB blocks, capped at 8
        int n = (int)Math.ceil((double)fileSize / 1024.0 / 512.0);
        String uuid = this.uploadToken2;
        int level = Math.min(n, 8);
        ServerApi.reportEvent(this.uploadHost, fileSize, level, uuid, tokenCallback);
    }

    protected void requestUploadToken() {
        this.requestUploadToken(new ParserCallback<UploadTokenParser>(new UploadTokenParser()) {
            @Override
            public void onError(int error, String msg) {
                UploadTask.this.listener.reportResult(UploadTask.this.filePath, error, msg, false);
            }

            @Override
            public void onParsed(UploadTokenParser parser) {
                if (parser.getErrorCode() == 0) {
                    UploadTask.this.startUpload(parser.getToken());
                } else {
                    UploadTask.this.listener.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                }
            }
        });
    }

    @Override
    @Generated
    public void setUploadListener(TransferReporter listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        this.cancelUpload(this.filePath);
    }

    protected void onResult(BaseRequest<Q> response) {
    }

    protected void cancelUpload(String filepath) {
        LCUploadEvent event = (LCUploadEvent)this.uploadEvents2.get(filepath);
        if (event != null) {
            event.onEvent();
        }

    }

    @Override
    public void beforeUpload() {
        LCUploadEvent uploadEvent = (LCUploadEvent)this.uploadEvents2.get(this.filePath);
        if (uploadEvent != null) {
            this.uploadEvents2.remove(this.filePath);
            uploadEvent.onEvent();
        }

    }

    @Override
    public void afterUpload() {
        ApiRequest.requestByType(this.appInfoKey, this.platformType, resultCallback());
    }

    /** 取到下载地址后把加固结果下载到 getCacheDir() */
    protected ParserCallback<DownloadUrlParser> resultCallback() {
        return new ParserCallback<DownloadUrlParser>(new DownloadUrlParser()) {
            @Override
            public void onError(int error, String msg) {
                UploadTask.this.callback.reportResult(UploadTask.this.filePath, error, msg, false);
            }

            @Override
            public void onParsed(DownloadUrlParser parser) {
                if (parser.getErrorCode() == 0) {
                    Log.infoCaller(parser.getUrl());
                    String cacheFile = UploadTask.this.getCacheDir();
                    FileUtil.deleteFilePath(cacheFile);
                    UploadTask.this.httpClient.downloadFile(DownloadType.RESULT, UploadTask.this.filePath, parser.getUrl(), cacheFile, new RequestParams(), UploadTask.this.callback);
                } else {
                    UploadTask.this.callback.reportResult(UploadTask.this.filePath, parser.getErrorCode(), parser.getErrorMsg(), false);
                }

            }
        };
    }

    @Override
    public void release() {
        this.requestUploadToken();
    }

    @Override
    @Generated
    public void setUploadCallback(TransferNotifier callback) {
        this.callback = callback;
    }
}
