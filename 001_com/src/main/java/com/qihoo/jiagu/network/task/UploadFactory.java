/*
 * Returns a new UploadManagerImpl on each call, so each caller gets its own task maps.
 */
package com.qihoo.jiagu.network.task;

import com.qihoo.jiagu.network.task.manager.UploadManager;
import com.qihoo.jiagu.network.task.manager.UploadManagerImpl;

public class UploadFactory {

    public static UploadManager createUploadManager() {
        return new UploadManagerImpl();
    }
}
