/*
 * Keeps a shared registry of AndroidSdkTask uploads keyed by task id, reached through getInstance.
 * startAndroidSdkTask builds, initializes and stores a task and marks its id as current. The other
 * methods take an id, find the task through getTask and hand the call to TaskHandlerBase, which
 * skips the task step when nothing is stored under that id.
 */
package com.qihoo.jiagu.task;

import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.upload.AndroidSdkTask;
import com.qihoo.jiagu.upload.UploadTaskBase;

import java.util.Set;

public class AndroidSdkTaskHandler extends TaskHandlerBase {

    AndroidSdkTaskHandler() {
    }

    /**
     * The instance is created when Holder is first loaded, so the first call builds it and later
     * calls return the same object.
     */
    public static synchronized AndroidSdkTaskHandler getInstance() {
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
    public UploadTaskBase getTask(String key) {
        // Base-class methods look tasks up through this override, so every stored value must be an
        // AndroidSdkTask or the cast in getAndroidSdkTask throws ClassCastException; a missing id
        // yields null.
        return getAndroidSdkTask(key);
    }

    public void startAndroidSdkTask(TaskAndroidSdk task, String inputPath) {
        // A task already stored under the same id is replaced in the map by the new one.
        currentTaskId = task.getTaskId();
        AndroidSdkTask temp = new AndroidSdkTask(currentTaskId);
        temp.init(task, inputPath);
        tasks.put(currentTaskId, temp);
    }

    @Override
    public void forwardProgress(String key, TransferReporter listener) {
        super.forwardProgress(key, listener);
    }

    @Override
    public void removeTask(String key) {
        super.removeTask(key);
    }

    public AndroidSdkTask getAndroidSdkTask(String key) {
        return (AndroidSdkTask) super.getTask(key);
    }

    @Override
    public Set<String> getTaskIds() {
        return super.getTaskIds();
    }

    @Override
    public void forwardResult(String key, TransferNotifier reporter) {
        super.forwardResult(key, reporter);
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

        static final AndroidSdkTaskHandler INSTANCE = new AndroidSdkTaskHandler();

        private Holder() {
        }
    }
}
