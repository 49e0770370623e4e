/*
 * Keeps APK upload tasks in the base handler's tasks map, keyed by task id, and routes each
 * per-task call to the matching ApkUploadTask. Of the methods shown, only updateTask creates an
 * entry, so every other per-task method does nothing until a TaskApk with that id has been passed
 * in. Lifecycle and forwarding calls go to the base handler unchanged; this class adds typed
 * lookup and the APK-specific setters on top.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.channel.KeyValue;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.ApkUploadTask;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.Set;

public class ApkTaskManager extends TaskHandlerBase {
    /**
     * Returns the instance held by ApkTaskManagerHolder; Java initializes that holder class on
     * first access, so the manager is built only once, on the first call.
     */
    public static synchronized ApkTaskManager getInstance() {
        return ApkTaskManagerHolder.INSTANCE;
    }

    @Override
    public void resumeTask(String taskId) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            apkTask.resume();
        }

    }

    public void retryTask(String taskId) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            apkTask.retry();
        }

    }

    public void setTaskToken(String taskId, String token) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            apkTask.setToken(token);
        }

    }

    public double getProgress(String taskId) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        // Returns 2.0 instead of a task's progress when no task is registered under this id.
        return apkTask != null ? apkTask.getProgress() : 2.0D;
    }
    public boolean isRunning(String taskId){
        ApkUploadTask apkTask = this.getApkTask(taskId);
        // An unknown id reports false, as isComplete does too.
        return apkTask != null ? apkTask.isRunning() : false;
    }

    public boolean isComplete(String taskId) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        return apkTask != null ? apkTask.isComplete() : false;
    }

    public void bindCallback(String taskId, Group pacer) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            apkTask.setGroup(pacer);
        }

    }

    public void bindKeyValue(String taskId, KeyValue keyValue) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            apkTask.setKeyValue(keyValue);
        }

    }

    public void updateTask(TaskApk task) {
        // Records this id as the current task even when the task already exists, so the last
        // TaskApk passed in decides currentTaskId.
        this.currentTaskId = task.getTaskId();
        ApkUploadTask apkTask = this.getApkTask(this.currentTaskId);
        if (apkTask != null) {
            // For an existing entry, only status and steps are refreshed; the task keeps the paths
            // it was first initialized with.
            apkTask.setStatus(task.getTaskStatus());
            apkTask.setSteps(task.getTaskSteps());
        } else {
            // For a new entry, the task is initialized with AppState's recorded and output paths,
            // and only the status is copied, not the steps, before it is stored under the id.
            apkTask = new ApkUploadTask(this.currentTaskId);
            apkTask.init(task, AppState.getRecordedPath(), AppState.getOutputPath());
            apkTask.setStatus(task.getTaskStatus());
            this.tasks.put(this.currentTaskId, apkTask);
        }

    }

    @Override
    public void updateTaskRaw(Object raw) {
        // The cast throws ClassCastException if raw is not a TaskApk.
        this.updateTask((TaskApk)raw);
    }

    public void updateSignInfo(String taskId, SignInfo config, double channelExtra) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            // channelExtra is passed through to the task unchanged.
            apkTask.setSignInfo(config, channelExtra);
        }

    }

    @Override
    public void noteText(String taskId, String text) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            // Always passes false as the second argument.
            apkTask.noteText(text, false);
        }

    }

    @Override
    public void noteTask(String taskId) {
        ApkUploadTask apkTask = this.getApkTask(taskId);
        if (apkTask != null) {
            apkTask.note();
        }

    }

    public ApkUploadTask getApkTask(String key) {
        // Calls super.getTask rather than this.getTask, because getTask below is overridden to
        // call this method and would otherwise recurse without end; an unknown id yields null, and
        // an entry of another type makes the cast throw.
        return (ApkUploadTask)super.getTask(key);
    }

    /**
     * Package-private, so code outside this package gets the manager only through getInstance.
     */
    ApkTaskManager() {
    }

    @Override
    public UploadTaskBase getTask(String taskId) {
        return this.getApkTask(taskId);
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
        // This method and the overrides below hand the call to the base handler unchanged.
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
