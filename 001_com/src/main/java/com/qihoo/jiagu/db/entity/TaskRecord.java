package com.qihoo.jiagu.db.entity;

/**
 * 一条加固任务记录：任务ID和状态
 */
public interface TaskRecord {

    String getTaskId();

    void setTaskStatus(int taskStatus);

    void setStatus(String status);
}
