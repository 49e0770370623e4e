/*
 * Each startUpload call creates a new LCUploadManager, starts it on the file and returns the
 * manager as an LCUploadEvent for the caller to follow. The class also holds two string helpers.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import com.qihoo.jiagu.bean.upload.OnUploadListener;

import java.io.File;

public class LCUpload {
    /**
     * 文件上传，支持断点续传
     */
    public static LCUploadEvent startUpload(File file, String key, OnUploadListener listener, LCRecorder recorder, LCKeyGenerator keyGenerator) {
        LCUploadManager mUploadManager = new LCUploadManager();
        mUploadManager.startUpload(file, key, listener, recorder, keyGenerator);
        return mUploadManager;
    }

    /**
     * 还原字符串：从末尾开始，字符交替与两个值异或。
     */
    public static String decode(Object encoded) {
        // The argument must be a String, otherwise a ClassCastException is thrown. Because XOR
        // undoes itself and each key depends only on a character's distance from the end,
        // decode(decode(s)) returns s.
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 79);
            index--;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (text.charAt(index) ^ 83);
            index--;
        }
        return new String(chars);
    }

    public static String decodeString(String s) {
        // Returns its argument unchanged.
        return s;
    }
}
