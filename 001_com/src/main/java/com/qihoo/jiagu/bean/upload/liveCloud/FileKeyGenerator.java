/*
 * Uses Md5Util.getFileMd5 on the file's absolute path as the file's key.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import com.qihoo.jiagu.util.Md5Util;

import java.io.File;

public class FileKeyGenerator implements LCKeyGenerator {
    public FileKeyGenerator() {
    }

    @Override
    public String generateKey(File file) {
        return Md5Util.getFileMd5(file.getAbsolutePath());
    }
}
