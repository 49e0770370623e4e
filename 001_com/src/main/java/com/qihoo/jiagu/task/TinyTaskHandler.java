/*
 * Keeps a shared registry of TinyTask uploads keyed by task id, reached through getInstance.
 * startTinyTask builds a task from the record and an input path, stores it and marks its id as
 * current. The remaining methods take an id, fetch the task through getTask and pass the call to
 * TaskHandlerBase, which skips the task step when nothing is stored under that id.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.TinyTask;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.Set;

public class TinyTaskHandler extends TaskHandlerBase {

    TinyTaskHandler() {
    }

    public static synchronized TinyTaskHandler getInstance() {
        return Holder.INSTANCE;
    }

    public void startTinyTask(TaskTiny task, String inputPath) {
        // Reusing an id replaces the earlier task in the map.
        currentTaskId = task.getTaskId();
        TinyTask temp = new TinyTask(currentTaskId);
        temp.init(task, inputPath);
        tasks.put(currentTaskId, temp);
    }

    @Override
    public void forwardResult(String key, TransferNotifier reporter) {
        super.forwardResult(key, reporter);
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
    public UploadTaskBase getTask(String key) {
        // Base-class lookups go through this override, so every stored value must be a TinyTask or
        // the cast in getTinyTask throws ClassCastException; a missing id yields null.
        return getTinyTask(key);
    }

    public TinyTask getTinyTask(String key) {
        return (TinyTask) super.getTask(key);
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
    public void forwardResponse(String key, BaseRequest callback) {
        super.forwardResponse(key, callback);
    }

    // Holder for the lazily created singleton
    private static class Holder {

        static final TinyTaskHandler INSTANCE = new TinyTaskHandler();

        private Holder() {
        }
    }
}
