package com.qihoo.jiagu.http2;

/**
 * 请求任务的状态
 */
public enum State {
    CREATED,
    PREPARING,
    PROGRESS,
    ERROR,
    DONE,
    CANCELLED
}
