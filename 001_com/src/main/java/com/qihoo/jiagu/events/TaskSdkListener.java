/*
 * Receives TaskAndroidSdk objects broadcast by TaskSdkDispatcher.
 */
package com.qihoo.jiagu.events;

import com.qihoo.jiagu.db.entity.TaskAndroidSdk;

public interface TaskSdkListener {
    void onTaskSdk(TaskAndroidSdk sdk);
}
