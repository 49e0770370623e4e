/*
 * Maps task ids to HarmonyNextUploadTask objects in the base handler's tasks map and forwards
 * per-task requests to them, doing nothing for ids that have no entry. An entry exists only after
 * updateTask has been given a TaskHarmonyNext with that id, so updateTask must come before group
 * binding, sign info, notes or resume. Start, stop, pause, cancel, removal and forwarding are
 * handed to the base handler as they are.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.HarmonyNextUploadTask;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.Set;

public class HarmonyNextTaskManager extends TaskHandlerBase {
    public static synchronized HarmonyNextTaskManager getInstance() {
        // Returns the holder's INSTANCE; the holder class is loaded on first use, so the manager
        // is constructed once.
        return HarmonyNextTaskManagerHolder.INSTANCE;
    }

    public void bindCallback(String taskId, Group pacer) {
        HarmonyNextUploadTask task = this.getHarmonyNextTask(taskId);
        if (task != null) {
            task.setGroup(pacer);
        }

    }

    public void updateTask(TaskHarmonyNext taskNext) {
        // currentTaskId follows the latest TaskHarmonyNext passed in, whether or not its task
        // already exists.
        this.currentTaskId = taskNext.getTaskId();
        HarmonyNextUploadTask task = this.getHarmonyNextTask(this.currentTaskId);
        if (task != null) {
            // A known task has only its status and steps refreshed.
            task.setStatus(taskNext.getTaskStatus());
            task.setSteps(taskNext.getTaskSteps());
        } else {
            // An unknown id gets a new task initialized with AppState's recorded and output paths;
            // only the status is copied, not the steps.
            task = new HarmonyNextUploadTask(this.currentTaskId);
            task.init(taskNext, AppState.getRecordedPath(), AppState.getOutputPath());
            task.setStatus(taskNext.getTaskStatus());
            this.tasks.put(this.currentTaskId, task);
        }

    }

    @Override
    public void updateTaskRaw(Object raw) {
        // Throws ClassCastException if raw is not a TaskHarmonyNext.
        this.updateTask((TaskHarmonyNext)raw);
    }

    public void updateSignInfo(String taskId, SignHarmonyInfo config) {
        HarmonyNextUploadTask task = this.getHarmonyNextTask(taskId);
        if (task != null) {
            task.setSignInfo(config);
        }

    }

    @Override
    public void noteText(String taskId, String text) {
        HarmonyNextUploadTask task = this.getHarmonyNextTask(taskId);
        if (task != null) {
            // Always passes false as the second argument.
            task.noteText(text, false);
        }

    }

    @Override
    public void resumeTask(String taskId) {
        HarmonyNextUploadTask task = this.getHarmonyNextTask(taskId);
        if (task != null) {
            task.resume();
        }

    }

    @Override
    public void noteTask(String taskId) {
        HarmonyNextUploadTask task = this.getHarmonyNextTask(taskId);
        if (task != null) {
            task.note();
        }

    }

    public boolean isRunning(String taskId) {
        HarmonyNextUploadTask task = this.getHarmonyNextTask(taskId);
        // A missing task reports false.
        return task != null ? task.isRunning() : false;
    }

    public HarmonyNextUploadTask getHarmonyNextTask(String key) {
        // Uses super.getTask because the getTask override below calls this method, which would
        // otherwise recurse; returns null when the id has no entry.
        return (HarmonyNextUploadTask)super.getTask(key);
    }

    /**
     * Package-private, leaving getInstance as the only way in from other packages.
     */
    HarmonyNextTaskManager() {
    }

    @Override
    public UploadTaskBase getTask(String taskId) {
        return this.getHarmonyNextTask(taskId);
    }

    @Override
    public void clearTasks() {
        super.clearTasks();
    }

    @Override
    public Set<String> getTaskIds() {
        return super.getTaskIds();
    }

    @Override
    public void startTask(String taskId) {
        // Forwards to the base handler unchanged, like the overrides after it.
        super.startTask(taskId);
    }

    @Override
    public void stopTask(String taskId) {
        super.stopTask(taskId);
    }

    @Override
    public void cancelTask(String taskId) {
        super.cancelTask(taskId);
    }

    @Override
    public void pauseTask(String taskId) {
        super.pauseTask(taskId);
    }

    @Override
    public void removeTask(String taskId) {
        super.removeTask(taskId);
    }

    @Override
    public void forwardResult(String taskId, TransferNotifier pacer) {
        super.forwardResult(taskId, pacer);
    }

    @Override
    public void forwardProgress(String taskId, TransferReporter pacer) {
        super.forwardProgress(taskId, pacer);
    }

    @Override
    public void forwardResponse(String taskId, BaseRequest pacer) {
        super.forwardResponse(taskId, pacer);
    }
}
