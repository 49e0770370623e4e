/*
 * Holds AabUploadTask entries in the base handler's tasks map by task id and passes per-task calls
 * on to them, ignoring ids that have no entry. Only updateTask, given a TaskAab, creates entries;
 * binding a group, setting sign info or resuming before that does nothing. Lifecycle and
 * forwarding calls are passed to the base handler unchanged.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.AabUploadTask;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.Set;

public class AabTaskManager extends TaskHandlerBase {
    /**
     * Reads the holder's INSTANCE, which is created once, when the holder class is first
     * initialized.
     */
    public static synchronized AabTaskManager getInstance() {
        return AabTaskManagerHolder.INSTANCE;
    }

    public void bindCallback(String taskId, Group pacer) {
        AabUploadTask aabTask = this.getAabTask(taskId);
        if (aabTask != null) {
            aabTask.setGroup(pacer);
        }

    }

    public void updateTask(TaskAab task) {
        // Every call moves currentTaskId to this task's id, even if only its status is being
        // refreshed.
        this.currentTaskId = task.getTaskId();
        AabUploadTask aabTask = this.getAabTask(this.currentTaskId);
        if (aabTask != null) {
            // An existing entry receives the new status and steps only.
            aabTask.setStatus(task.getTaskStatus());
            aabTask.setSteps(task.getTaskSteps());
        } else {
            // A new entry is initialized with AppState's recorded and output paths and gets the
            // status but not the steps.
            aabTask = new AabUploadTask(this.currentTaskId);
            aabTask.init(task, AppState.getRecordedPath(), AppState.getOutputPath());
            aabTask.setStatus(task.getTaskStatus());
            this.tasks.put(this.currentTaskId, aabTask);
        }

    }

    @Override
    public void updateTaskRaw(Object raw) {
        // A raw object that is not a TaskAab makes the cast throw ClassCastException.
        this.updateTask((TaskAab)raw);
    }

    public void updateSignInfo(String taskId, SignInfo config) {
        AabUploadTask signInfo = this.getAabTask(taskId);
        if (signInfo != null) {
            signInfo.setSignInfo(config);
        }

    }

    @Override
    public void noteText(String taskId, String text) {
        AabUploadTask task = this.getAabTask(taskId);
        if (task != null) {
            // Always passes false as the second argument.
            task.noteText(text, false);
        }

    }

    @Override
    public void resumeTask(String taskId) {
        AabUploadTask task = this.getAabTask(taskId);
        if (task != null) {
            task.resume();
        }

    }

    @Override
    public void noteTask(String taskId) {
        AabUploadTask task = this.getAabTask(taskId);
        if (task != null) {
            task.note();
        }

    }

    public boolean isRunning(String taskId) {
        AabUploadTask task = this.getAabTask(taskId);
        // Returns false when no task exists under this id.
        return task != null ? task.isRunning() : false;
    }

    public AabUploadTask getAabTask(String key) {
        // Goes through super.getTask because the getTask override below calls back into this
        // method; null means no entry exists for the id.
        return (AabUploadTask)super.getTask(key);
    }

    /**
     * Package-private, so outside code reaches the manager only through getInstance.
     */
    AabTaskManager() {
    }

    @Override
    public UploadTaskBase getTask(String taskId) {
        return this.getAabTask(taskId);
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
        // Delegates to the base handler without change, like each override below.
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
