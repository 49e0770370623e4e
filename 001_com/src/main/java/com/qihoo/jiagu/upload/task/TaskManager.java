package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.TaskH5Dao;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.H5TaskHandler;
import com.qihoo.jiagu.task.info.TaskFiller;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * H5加固任务
 */
public class TaskManager extends TaskChain<TaskH5> {
    private final H5TaskHandler runners = H5TaskHandler.getInstance();

    TaskManager() {
        super(ProductType.H5);
    }

    public static TaskManager getInstance(MainFrame[] frames) {
        TaskManager manager = H5TaskHolder.INSTANCE;
        manager.attach(frames);
        return manager;
    }

    @Override
    protected String idOf(TaskH5 task) {
        return task.getTaskId();
    }

    @Override
    protected String infoKeyOf(TaskH5 task) {
        return task.getH5InfoKey();
    }

    @Override
    protected void setTaskStatus(TaskH5 task, int code, String text) {
        task.setTaskStatus(code);
        task.setStatus(text);
    }

    @Override
    protected TaskH5 fill(TaskH5 task) {
        return TaskFiller.fillTaskH5(task, 0, new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskH5 task) {
        TaskH5Dao.getInstance().existsDefault(task);
    }

    @Override
    protected List<TaskH5> loadAll() {
        return TaskH5Dao.getInstance().findAll();
    }

    @Override
    protected void delete(List<String> ids) {
        TaskH5Dao.getInstance().deleteAll(ids);
    }

    @Override
    protected void register(TaskH5 task, TransferReporter reporter, TransferNotifier notifier) {
        runners.startH5Task(task, AppState.getOutputPath());
        runners.forwardProgress(task.getTaskId(), reporter);
        runners.forwardResult(task.getTaskId(), notifier);
    }

    @Override
    protected TransferReporter newReporter(String id, TaskH5 task) {
        return new H5UploadListener(this, id);
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskH5 task) {
        return new H5DownloadListener(this, id);
    }

    @Override
    protected void runUpload(String id, boolean proxy) {
        // the upload task's release() starts the upload
        runners.cancelTask(id);
    }

    @Override
    protected void runDownload(String id) {
        runners.startTask(id);
    }

    @Override
    protected void stopRunner(String id) {
        runners.removeTask(id);
    }
}
