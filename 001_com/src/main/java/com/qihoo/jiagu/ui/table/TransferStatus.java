package com.qihoo.jiagu.ui.table;

import com.qihoo.jiagu.config.Described;

public enum TransferStatus implements Described {
    UPLOADING(12, "上传中"),
    UPLOAD_SUCCESS(15, "上传成功"),
    DOWNLOADING(30, "下载中"),
    DOWNLOADED_FILE(36, "文件已下载"),
    DOWNLOAD_COMPLETE(37, "下载完成"),
    FINISHED(101, "已完成"),
    UPLOAD_FAILED(202, "上传失败"),
    UPLOAD_ERROR(203, "上传出错"),
    DOWNLOAD_FAILED(207, "下载失败"),
    DOWNLOAD_ERROR(208, "下载出错");

    private final int code;
    private final String text;

    TransferStatus(int code, String text) {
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
}
