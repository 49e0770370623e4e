/*
 * Holds the fields shared by every task-log result: task id, file name, local path, MD5, size,
 * submission date and content, all as strings, with Lombok-generated accessors and constructors.
 */
package com.qihoo.jiagu.bean.customTaskLog;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The generated all-args constructor takes these seven strings in field declaration order, and
 * subclasses pass them by position, so reordering the fields here would silently swap values.
 */
@NoArgsConstructor
@AllArgsConstructor
public class BaseTaskLogResult {
    /**
     * 任务id
     */
    @Getter
    @Setter
    protected String taskId;

    /**
     * 文件名
     */
    @Setter
    @Getter
    protected String fileName;

    /**
     * 文件在本地的路径
     */
    @Getter
    @Setter
    protected String filePath;

    /**
     * filePath 文件的 md5
     */
    @Setter
    @Getter
    protected String fileMd5;

    /**
     * 文件大小
     */
    @Getter
    @Setter
    protected String fileSize;

    @Getter
    @Setter
    protected String submitDate;

    @Setter
    @Getter
    protected String content;
}
