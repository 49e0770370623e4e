/*
 * Holds the id-keyed map of upload tasks used by the per-platform handlers and turns each id-based
 * call into one call on the stored task. Lookups go through getTask, so a subclass override of it
 * applies to all these methods, and a missing id skips the task call. Subclasses fill the map and
 * set currentTaskId; the empty hooks at the end are left for them to override.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.IBaseParser;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TaskHandlerBase<T extends UploadTaskBase, P, Q extends IBaseParser> {

    /**
     * Each handler instance has its own map, so the same id in two handlers refers to two separate
     * tasks.
     */
    protected final HashMap<String, T> tasks = new HashMap<>();
    /**
     * Empty until a subclass start or submit method records the latest task id.
     */
    protected String currentTaskId = "";

    public void forwardResult(String key, TransferNotifier reporter) {
        T task = getTask(key);
        if (task != null) {
            task.setUploadCallback(reporter);
        }
    }

    protected void stopTask(String key) {
        T task = getTask(key);
        if (task != null) {
            task.cancelUpload();
        }
    }

    public void cancelTask(String key) {
        T task = getTask(key);
        if (task != null) {
            task.release();
        }
    }

    protected void clearTasks() {
        for (Map.Entry<String, T> entry : tasks.entrySet()) {
            // beforeUpload runs on every stored task before the map is emptied, because after
            // clear the tasks can no longer be reached.
            entry.getValue().beforeUpload();
        }
        tasks.clear();
    }

    protected Set<String> getTaskIds() {
        // Returns the map's live key view, so later adds and removes show up in it, and removing
        // an id from it removes that task.
        return tasks.keySet();
    }

    public void pauseTask(String key) {
        T task = getTask(key);
        if (task != null) {
            task.onFinish();
        }
    }

    public void startTask(String key) {
        T task = getTask(key);
        if (task != null) {
            task.afterUpload();
        }
    }

    public void forwardProgress(String key, TransferReporter listener) {
        T task = getTask(key);
        if (task != null) {
            task.setUploadListener(listener);
        }
    }

    public void removeTask(String key) {
        T task = getTask(key);
        if (task != null) {
            task.beforeUpload();
        }
        // The key is removed even when no task was found, which is then a no-op.
        tasks.remove(key);
    }

    protected void forwardResponse(String key, BaseRequest<Q> callback) {
        T task = getTask(key);
        if (task != null) {
            task.setRequestHandler(callback);
        }
    }

    protected void noteTask(String key) {
    }

    protected void submitTask(P taskParam) {
    }

    protected void updateTaskRaw(Object raw) {
    }

    protected T getTask(String key) {
        return tasks.get(key);
    }

    protected void noteText(String stringExtra, String content) {
    }

    public void resumeTask(String stringExtra) {
    }
}
