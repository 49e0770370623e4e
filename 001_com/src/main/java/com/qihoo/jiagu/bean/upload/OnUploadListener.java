package com.qihoo.jiagu.bean.upload;

/**
 * Receives upload progress by blocks and by bytes, whole-upload or per-block errors, and the
 * success key.
 */
public interface OnUploadListener {
    void onBlockProgress(int successCount, int totalCount);

    void onByteProgress(long uploadedBytes, long totalBytes);

    void onError(UploadError error);

    void onBlockError(int blockIndex, String msg);

    void onSuccess(String key);
}
