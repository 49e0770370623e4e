/*
 * Derives the key that identifies a file's resume record.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import java.io.File;

/**
 * 计算文件key 文件相同，结果相同
 */

public interface LCKeyGenerator {
    String generateKey(File file);
}
