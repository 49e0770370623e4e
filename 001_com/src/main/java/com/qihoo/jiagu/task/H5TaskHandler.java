/*
 * Keeps a shared registry of H5Task objects keyed by task id, reached through getInstance.
 * startH5Task builds a task from the record and an output path, stores it and marks its id as
 * current. The other methods take an id, fetch the task through getTask and pass the call to
 * TaskHandlerBase, which skips the task step when nothing is stored under that id.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.H5Task;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.Set;

public class H5TaskHandler extends TaskHandlerBase {
    H5TaskHandler() {
    }

    public static synchronized H5TaskHandler getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void cancelTask(String key) {
        super.cancelTask(key);
    }

    @Override
    public void clearTasks() {
        super.clearTasks();
    }

    @Override
    public void startTask(String key) {
        super.startTask(key);
    }

    @Override
    public void forwardProgress(String key, TransferReporter listener) {
        super.forwardProgress(key, listener);
    }

    @Override
    public void removeTask(String key) {
        super.removeTask(key);
    }

    @Override
    public UploadTaskBase getTask(String key) {
        // Base-class lookups go through this override, so every stored value must be an H5Task or
        // the cast in getH5Task throws ClassCastException; a missing id yields null.
        return getH5Task(key);
    }

    public void startH5Task(TaskH5 task, String outputPath) {
        currentTaskId = task.getTaskId();
        H5Task temp = new H5Task(currentTaskId);
        temp.init(task, outputPath);
        tasks.put(currentTaskId, temp);
    }

    public H5Task getH5Task(String key) {
        return (H5Task) super.getTask(key);
    }

    @Override
    public void forwardResult(String key, TransferNotifier reporter) {
        super.forwardResult(key, reporter);
    }

    @Override
    public Set<String> getTaskIds() {
        return super.getTaskIds();
    }

    @Override
    public void pauseTask(String key) {
        super.pauseTask(key);
    }

    @Override
    public void forwardResponse(String key, BaseRequest callback) {
        super.forwardResponse(key, callback);
    }

    // Holder for the lazily created singleton
    private static class Holder {

        static final H5TaskHandler INSTANCE = new H5TaskHandler();

        private Holder() {
        }
    }
}
