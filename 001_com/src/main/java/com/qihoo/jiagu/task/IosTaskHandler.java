/*
 * Keeps a shared registry of IosTask uploads keyed by task id, typed through the generic base so
 * getTask returns IosTask without a cast. startIosTask builds a task from the record and an input
 * path, stores it and marks its id as current. The other methods take an id and hand the call to
 * TaskHandlerBase, which skips the task step when no task is stored under that id.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.ios.IosProtectQueryParser;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.IosTask;

import java.util.Set;

public class IosTaskHandler extends TaskHandlerBase<IosTask, TaskIos, IosProtectQueryParser> {

    IosTaskHandler() {
    }

    public static synchronized IosTaskHandler getInstance() {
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
    public IosTask getTask(String key) {
        // Returns null for an id that was never started or has been removed.
        return super.getTask(key);
    }

    public void startIosTask(TaskIos task, String inputPath) {
        // Starting an id that is already stored replaces the earlier task in the map with the new
        // one.
        currentTaskId = task.getTaskId();
        IosTask temp = new IosTask(currentTaskId);
        temp.init(task, inputPath);
        tasks.put(currentTaskId, temp);
    }

    @Override
    public void forwardResult(String key, TransferNotifier reporter) {
        super.forwardResult(key, reporter);
    }

    @Override
    public void startTask(String key) {
        super.startTask(key);
    }

    @Override
    public void removeTask(String key) {
        super.removeTask(key);
    }

    @Override
    public void forwardResponse(String key, BaseRequest<IosProtectQueryParser> callback) {
        super.forwardResponse(key, callback);
    }

    @Override
    public void forwardProgress(String key, TransferReporter listener) {
        super.forwardProgress(key, listener);
    }

    @Override
    public Set<String> getTaskIds() {
        return super.getTaskIds();
    }

    @Override
    public void pauseTask(String key) {
        super.pauseTask(key);
    }

    // Holder for the lazily created singleton
    private static class Holder {

        static final IosTaskHandler INSTANCE = new IosTaskHandler();

        private Holder() {
        }
    }
}
