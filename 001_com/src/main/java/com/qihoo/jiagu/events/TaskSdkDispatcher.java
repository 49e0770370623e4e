/*
 * Eagerly created singleton that passes each TaskAndroidSdk it is given to every registered
 * TaskSdkListener. Listeners are called in registration order, null entries are skipped, and all
 * methods are synchronized on the dispatcher, so listener changes wait for a dispatch to finish.
 */
package com.qihoo.jiagu.events;

import com.qihoo.jiagu.db.entity.TaskAndroidSdk;

import java.util.ArrayList;

public class TaskSdkDispatcher {

    private ArrayList<TaskSdkListener> listeners =
            new ArrayList<TaskSdkListener>();

    private static TaskSdkDispatcher instance = new TaskSdkDispatcher();

    public static TaskSdkDispatcher getInstance() {
        return instance;
    }

    private TaskSdkDispatcher() {
    }

    public synchronized void addListener(TaskSdkListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(TaskSdkListener listener) {
        listeners.remove(listener);
    }

    public synchronized void dispatchTaskSdk(TaskAndroidSdk sdk) {
        for(TaskSdkListener listener : listeners) {
            if (listener != null) {
                listener.onTaskSdk(sdk);
            }
        }
    }

}
