package com.qihoo.jiagu.network.task2;

import com.qihoo.jiagu.http2.RequestTask;
import com.qihoo.jiagu.network.parser.upload.UploadParser;
import com.qihoo.jiagu.network.task.manager.TaskHandler;
import com.qihoo.jiagu.util.Md5Util;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.hc.core5.http.NameValuePair;

/**
 * 一个上传任务的状态
 */
@Getter
@Setter
public class UploadTask {
    private String url;
    private String targetPath;
    private String taskId;
    private String key;
    private RequestTask<String> handler;
    private TaskHandler taskState;
    private long createTime;
    private long totalSize;
    private long currentSize;
    private List<NameValuePair> queryStringParams;
    private UploadParser parser;

    /**
     * 由地址、键和文件路径得到任务ID
     */
    public static String hashKey(String url, String key, String filePath) {
        return Md5Util.getStringMd5Hex(url + "\n" + key + "\n" + filePath);
    }

    public static String reverseXorString(Object s) {
        return (String) s;
    }

    public static String xorDecode(Object s) {
        return (String) s;
    }
}
