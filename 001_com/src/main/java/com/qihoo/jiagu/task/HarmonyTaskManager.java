/*
 * Tracks HarmonyUploadTask instances in the base handler's tasks map by task id and forwards
 * per-task calls to them, doing nothing when the id is unknown. Entries are created only by
 * updateTask from a TaskHarmony, so callbacks, sign info and notes can be applied only after that
 * call. Start, stop, pause, cancel and forwarding requests go to the base handler unchanged.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.HarmonyUploadTask;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.Set;

public class HarmonyTaskManager extends TaskHandlerBase {
    /**
     * Returns the holder's INSTANCE, which is constructed once, when the holder class is first
     * loaded.
     */
    public static synchronized HarmonyTaskManager getInstance() {
        return HarmonyTaskManagerHolder.INSTANCE;
    }

    public void bindCallback(String taskId, Group pacer) {
        HarmonyUploadTask harmonyTask = this.getHarmonyTask(taskId);
        if (harmonyTask != null) {
            harmonyTask.setGroup(pacer);
        }

    }

    public void updateTask(TaskHarmony task) {
        // The id becomes the current task on every call, whether the entry is new or already
        // present.
        this.currentTaskId = task.getTaskId();
        HarmonyUploadTask harmonyTask = this.getHarmonyTask(this.currentTaskId);
        if (harmonyTask != null) {
            // An existing task only has its status and steps replaced.
            harmonyTask.setStatus(task.getTaskStatus());
            harmonyTask.setSteps(task.getTaskSteps());
        } else {
            // A new task is initialized with AppState's recorded and output paths; only its status
            // is copied here, not its steps.
            harmonyTask = new HarmonyUploadTask(this.currentTaskId);
            harmonyTask.init(task, AppState.getRecordedPath(), AppState.getOutputPath());
            harmonyTask.setStatus(task.getTaskStatus());
            this.tasks.put(this.currentTaskId, harmonyTask);
        }

    }

    @Override
    public void updateTaskRaw(Object raw) {
        // Throws ClassCastException when raw is not a TaskHarmony.
        this.updateTask((TaskHarmony)raw);
    }

    public void updateSignInfo(String taskId, SignHarmonyInfo config) {
        HarmonyUploadTask signInfo = this.getHarmonyTask(taskId);
        if (signInfo != null) {
            signInfo.setSignInfo(config);
        }

    }

    @Override
    public void noteText(String taskId, String text) {
        HarmonyUploadTask task = this.getHarmonyTask(taskId);
        if (task != null) {
            // Always passes false as the second argument.
            task.noteText(text, false);
        }

    }

    @Override
    public void resumeTask(String taskId) {
        HarmonyUploadTask task = this.getHarmonyTask(taskId);
        if (task != null) {
            task.resume();
        }

    }

    @Override
    public void noteTask(String taskId) {
        HarmonyUploadTask task = this.getHarmonyTask(taskId);
        if (task != null) {
            task.note();
        }

    }

    public boolean isRunning(String taskId) {
        HarmonyUploadTask task = this.getHarmonyTask(taskId);
        // An unknown id reports false.
        return task != null ? task.isRunning() : false;
    }

    public HarmonyUploadTask getHarmonyTask(String key) {
        // Uses super.getTask because the getTask override below calls this method, so calling it
        // here would recurse; yields null for an unknown id.
        return (HarmonyUploadTask)super.getTask(key);
    }

    /**
     * Package-private, so getInstance is the only way in from outside the package.
     */
    HarmonyTaskManager() {
    }

    @Override
    public UploadTaskBase getTask(String taskId) {
        return this.getHarmonyTask(taskId);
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
        // Pure delegation to the base handler, as are the overrides that follow.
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
