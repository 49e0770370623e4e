package com.qihoo.jiagu.ui.table;

import com.app.migration.loader.ApkStatusCodes;

/**
 * 任务表格使用的任务状态名称
 */
public final class TaskStatus {
    public static final ApkStatusCodes QUEUED = ApkStatusCodes.UPLOAD_QUEUED;
    public static final ApkStatusCodes DONE = ApkStatusCodes.DONE;
    public static final ApkStatusCodes FAILED = ApkStatusCodes.FAILED;
    public static final ApkStatusCodes ERROR = ApkStatusCodes.ERROR;
    public static final ApkStatusCodes UPLOAD_FAILED = ApkStatusCodes.UPLOAD_FAILED;
    public static final ApkStatusCodes PROCESS_FAILED = ApkStatusCodes.PROTECT_FAILED;
    public static final ApkStatusCodes PROTECT_FAILED = ApkStatusCodes.PROTECT_FAILED;
    public static final ApkStatusCodes SIGN_FAILED = ApkStatusCodes.SIGN_FAILED;
    public static final ApkStatusCodes DOWNLOAD_FAILED = ApkStatusCodes.DOWNLOAD_FAILED;

    private TaskStatus() {
    }

    /**
     * 已开始且未失败
     */
    public static boolean isOngoing(int code) {
        return ApkStatusCodes.isKnown(code) && code != ApkStatusCodes.NONE.getCode() && code < FAILED.getCode();
    }

    /**
     * 处理中（尚未得到结果）
     */
    public static boolean isActive(int code) {
        return isOngoing(code) && !ApkStatusCodes.isFinished(code);
    }

    public static boolean isFinished(int code) {
        return ApkStatusCodes.isFinished(code);
    }
}
