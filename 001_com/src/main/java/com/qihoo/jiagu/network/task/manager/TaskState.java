package com.qihoo.jiagu.network.task.manager;

/**
 * 下载任务的状态
 */
public enum TaskState {
    WAITING,
    DOWNLOADING,
    PAUSED,
    RESUMED,
    CANCELLED,
    COMPLETED,
    FAILED
}
