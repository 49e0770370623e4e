package com.app.migration.loader;

import com.qihoo.jiagu.config.Described;

public enum ApkStatusCodes implements Described {
    NONE(0, "未开始"),
    DEFAULT(1, "加固完成"),
    FULL(2, "加固完成"),
    QUIET_DEFAULT(3, "加固完成"),
    QUIET_FULL(4, "加固完成"),
    ACTIVE(5, "可用"),
    RESERVED(6, "保留"),
    STARTED(10, "开始下载"),
    PROGRESS(11, "上传中"),
    UPLOADING(12, "上传中"),
    UPLOAD_QUEUED(13, "等待上传"),
    UPLOADED(14, "上传完成"),
    UPLOAD_SUCCESS(15, "上传成功"),
    UPLOAD_COMPLETE(16, "上传完成"),
    PARSED(17, "解析完成"),
    PROCESSING(18, "加固中"),
    DEBUGGABLE_FOUND(19, "检测到调试模式"),
    DEBUGGABLE_PROCESSED(20, "调试模式已处理"),
    SKIP_STARTED(21, "跳过检测"),
    SKIP_DONE(22, "跳过完成"),
    RESUBMITTED(23, "重新提交"),
    RETRY(24, "重试下载"),
    DOWNLOADING(30, "下载中"),
    DOWNLOAD_ALTERNATE(31, "备用地址下载中"),
    SAVING(32, "保存中"),
    FILE_SAVED(33, "文件已保存"),
    DOWNLOAD_SAVED(34, "下载已保存"),
    DOWNLOADED(35, "下载完成"),
    DOWNLOADED_FILE(36, "文件已下载"),
    DOWNLOAD_COMPLETE(37, "下载完成"),
    DOWNLOAD_FINISHED(38, "下载结束"),
    CHANNEL_PACKING(39, "多渠道打包中"),
    CHANNEL_DONE(40, "多渠道打包完成"),
    FOLLOW_UP(41, "后续处理中"),
    SUCCESS(100, "加固成功"),
    COMPLETED(100, "加固成功"),
    STATUS_V(100, "加固成功"),
    FINISHED(101, "已完成"),
    DONE(102, "完成"),
    CHANNELS_FINISHED(103, "多渠道打包结束"),
    FAILED(200, "失败"),
    ERROR(201, "出错"),
    UPLOAD_FAILED(202, "上传失败"),
    STATUS_G(202, "上传失败"),
    UPLOAD_ERROR(203, "上传出错"),
    UPLOAD_STOPPED(204, "上传已停止"),
    PROTECT_FAILED(205, "加固失败"),
    HARDEN_FAILED(205, "加固失败"),
    STATUS_H(205, "加固失败"),
    SIGN_FAILED(206, "签名失败"),
    STATUS_S(206, "签名失败"),
    DOWNLOAD_FAILED(207, "下载失败"),
    STATUS_C(207, "下载失败"),
    DOWNLOAD_ERROR(208, "下载出错"),
    DOWNLOAD_STOPPED(209, "下载已停止"),
    DOWNLOAD_REJECTED(210, "下载被拒绝"),
    CHANNEL_FAILED(211, "多渠道打包失败"),
    CANCELLED(212, "已取消"),
    REJECTED(213, "已拒绝"),
    EXPIRED(214, "已过期");

    private final int code;
    private final String text;

    ApkStatusCodes(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getText() {
        return text;
    }

    public int code() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public String value() {
        return text;
    }

    public String getDescription() {
        return text;
    }

    public String getLabel() {
        return text;
    }

    public static boolean isKnown(int code) {
        for (ApkStatusCodes status : values()) {
            if (status.code == code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFinished(int code) {
        return isKnown(code) && code >= 100;
    }

    public static boolean isTerminal(int code) {
        return isFinished(code);
    }

    public static boolean isEnded(int code) {
        return isFinished(code);
    }
}
