package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.TaskIosDao;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.IosTaskHandler;
import com.qihoo.jiagu.task.info.IosTaskFiller;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * iOS加固任务
 */
public class IosTaskManager extends TaskChain<TaskIos, IosTaskHandler> {
    IosTaskManager() {
        super(ProductType.IOS, IosTaskHandler.getInstance(), TaskIos::getIosInfoKey);
    }

    public static IosTaskManager create(MainFrame[] frames) {
        IosTaskManager manager = IosTaskHolder.INSTANCE;
        manager.attach(frames);
        return manager;
    }

    public void add(TaskIos task) {
        add(task, true);
    }

    public void update(List<?> ids) {
        refresh(ids);
    }

    @Override
    protected TaskIos fill(TaskIos task) {
        return IosTaskFiller.fillTaskIos(task, new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskIos task) {
        TaskIosDao.getInstance().checkExists(task);
    }

    @Override
    protected List<TaskIos> loadAll() {
        return TaskIosDao.getInstance().findAll();
    }

    @Override
    protected void delete(List<String> ids) {
        TaskIosDao.getInstance().deleteByIds(ids);
    }

    @Override
    protected void register(TaskIos task) {
        runners.startIosTask(task, AppState.getOutputPath());
    }

    @Override
    protected TransferReporter newReporter(String id, TaskIos task) {
        return new IosUploadListener(this, id);
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskIos task) {
        return new IosDownloadListener(this, id);
    }
}
