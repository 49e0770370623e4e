package com.qihoo.jiagu.ui.table;

import com.qihoo.jiagu.config.Described;

public enum TableStatusCodes implements Described {
    NONE(0, "未开始"),
    STARTED(10, "开始下载"),
    PROGRESS(11, "上传中"),
    DOWNLOADING(30, "下载中"),
    SAVING(32, "保存中"),
    FILE_SAVED(33, "文件已保存"),
    RESULT(34, "获取结果"),
    SUCCESS(100, "加固成功"),
    DONE(102, "完成"),
    FAILED(200, "失败"),
    ERROR(201, "出错");

    private final int code;
    private final String text;

    TableStatusCodes(int code, String text) {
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

    public static boolean isInRange(int code) {
        for (TableStatusCodes status : values()) {
            if (status.code == code) {
                return true;
            }
        }
        return false;
    }
}
