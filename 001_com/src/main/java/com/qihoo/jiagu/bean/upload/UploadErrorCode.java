package com.qihoo.jiagu.bean.upload;

/**
 * 分块上传开始前检查出的错误
 */
public enum UploadErrorCode {
    LISTENER_NULL(-1, "上传监听为空"),
    OBJECT_KEY_EMPTY(-2, "上传凭证为空"),
    FILE_NULL(-3, "上传文件为空"),
    FILE_NOT_EXIST(-4, "上传文件不存在"),
    FILE_IS_DIRECTORY(-5, "上传文件是目录"),
    FILE_EMPTY(-6, "上传文件大小为0"),
    UPLOAD_RETRY_FAILED(-7, "上传重试失败");

    private final int code;
    private final String name;

    UploadErrorCode(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
