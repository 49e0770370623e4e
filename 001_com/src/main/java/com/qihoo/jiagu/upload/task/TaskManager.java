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
public class TaskManager extends TaskChain<TaskH5, H5TaskHandler> {
    TaskManager() {
        super(ProductType.H5, H5TaskHandler.getInstance(), TaskH5::getH5InfoKey);
    }

    public static TaskManager getInstance(MainFrame[] frames) {
        TaskManager manager = H5TaskHolder.INSTANCE;
        manager.attach(frames);
        return manager;
    }

    @Override
    protected TaskH5 fill(TaskH5 task) {
        return TaskFiller.fillTaskH5(task, 0, new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskH5 task) {
        TaskH5Dao.getInstance().updateDefault(task);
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
    protected void register(TaskH5 task) {
        runners.startH5Task(task, AppState.getOutputPath());
    }

    @Override
    protected TransferReporter newReporter(String id, TaskH5 task) {
        return new H5UploadListener(this, id);
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskH5 task) {
        return new H5DownloadListener(this, id);
    }
}
