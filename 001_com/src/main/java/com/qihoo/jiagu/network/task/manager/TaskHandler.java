package com.qihoo.jiagu.network.task.manager;

/**
 * 上传任务的状态
 */
public enum TaskHandler {
    WAITING,
    UPLOADING,
    STOPPED,
    COMPLETED,
    FAILED
}
