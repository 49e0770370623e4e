/*
 * Keeps a shared registry of ApkPluginTask objects keyed by task id, typed by the generic base so
 * lookups need no cast. submitTask is the entry point: it either refreshes the status of a task
 * already held or creates one from the record and the paths held in AppState, and in both cases it
 * marks the id as current. Later calls pass the id to start, pause, stop, cancel, note, resume or
 * remove that task, and the task step is skipped when nothing is stored under the id.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.ProtectQueryParser;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.ApkPluginTask;

import java.util.Set;

public class ApkPluginTaskHandler extends TaskHandlerBase<ApkPluginTask, TaskApkPlugin, ProtectQueryParser> {

    ApkPluginTaskHandler() {
    }

    public static synchronized ApkPluginTaskHandler getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void stopTask(String key) {
        super.stopTask(key);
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
    public ApkPluginTask getTask(String key) {
        return super.getTask(key);
    }

    @Override
    public void submitTask(TaskApkPlugin task) {
        currentTaskId = task.getTaskId();
        // Submitting an id that is already held only updates its status. For example, a second
        // submit of the same record keeps the paths from the first init and does not build a new
        // task.
        ApkPluginTask apt = getTask(currentTaskId);
        if (apt != null) {
            apt.updateStatus(task.getTaskStatus());
            return;
        }
        apt = new ApkPluginTask(currentTaskId);
        // The paths are read from AppState only when a task is first created, so later changes to
        // them do not reach a task that is already held.
        apt.init(task, AppState.getRecordedPath(), AppState.getOutputPath());
        apt.updateStatus(task.getTaskStatus());
        tasks.put(currentTaskId, apt);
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
    public void noteTask(String key) {
        ApkPluginTask task = getTask(key);
        // Unlike most methods here, this calls the task directly rather than going through the
        // base class, which leaves noteTask empty.
        if (task != null)
            task.note();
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

    @Override
    public void forwardResponse(String key, BaseRequest<ProtectQueryParser> callback) {
        super.forwardResponse(key, callback);
    }

    @Override
    public void resumeTask(String prepareTaskId) {
        ApkPluginTask task = getTask(prepareTaskId);
        if (task != null)
            task.resume();
    }

    // Holder for the lazily created singleton
    private static class Holder {

        static final ApkPluginTaskHandler INSTANCE = new ApkPluginTaskHandler();

        private Holder() {
        }
    }
}
