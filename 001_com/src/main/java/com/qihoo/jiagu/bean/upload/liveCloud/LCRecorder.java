/*
 * Key-to-bytes store that holds resume records.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

/**
 * 断点文件记录
 */

public interface LCRecorder {
    void delete(String key);

    void set(String key, byte[] data);

    byte[] get(String key);
}
