package com.qihoo.jiagu.task2;

/**
 * 任务监听器
 */
public interface TaskListener {
    TaskListener DEFAULT = new TaskListener() {
    };
}
