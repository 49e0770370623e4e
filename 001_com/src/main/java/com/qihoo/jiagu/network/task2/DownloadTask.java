package com.qihoo.jiagu.network.task2;

import com.qihoo.jiagu.http2.RequestTask;
import com.qihoo.jiagu.network.task.manager.TaskState;
import com.qihoo.jiagu.util.Md5Util;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个下载任务的状态
 */
@Getter
@Setter
public class DownloadTask {
    private String url;
    private String targetPath;
    private String taskId;
    private RequestTask<File> handler;
    private TaskState state = TaskState.WAITING;
    private long createTime = System.currentTimeMillis();
    private long totalSize;
    private long currentSize;

    public DownloadTask(String url, String targetPath, String taskId) {
        this.url = url;
        this.targetPath = targetPath;
        this.taskId = taskId;
    }

    /**
     * 由地址和保存路径得到任务ID
     */
    public static String hashKey(String url, String targetPath) {
        return Md5Util.getStringMd5Hex(url + "\n" + targetPath);
    }

    public static String reverseXorString(Object s) {
        return (String) s;
    }
}
