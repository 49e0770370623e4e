package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.TaskTinyDao;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.info.TaskFiller;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * 小程序加固任务
 */
public class TinyTaskHandler extends TaskChain<TaskTiny, com.qihoo.jiagu.task.TinyTaskHandler> {
    TinyTaskHandler() {
        super(ProductType.TINY, com.qihoo.jiagu.task.TinyTaskHandler.getInstance(), TaskTiny::getTinyInfoKey);
    }

    public static TinyTaskHandler getInstance(MainFrame[] frames) {
        TinyTaskHandler handler = TinyTaskHandler$4.INSTANCE;
        handler.attach(frames);
        return handler;
    }

    public void loadTasks() {
        load();
    }

    public List<TaskTiny> getTaskList() {
        return getTasks();
    }

    public void updateTasks(List<?> ids) {
        refresh(ids);
    }

    public void stopTask(String id) {
        stop(id);
    }

    /**
     * 加入新任务，type 是选择的小程序类型
     */
    public void submitTask(TaskTiny task, int type) {
        add(TaskFiller.fillTaskTiny(task, type, new File(task.getFilePath()).length()), false);
    }

    @Override
    protected TaskTiny fill(TaskTiny task) {
        return TaskFiller.fillTaskTiny(task, 0, new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskTiny task) {
        TaskTinyDao.getInstance().saveDefault(task);
    }

    @Override
    protected List<TaskTiny> loadAll() {
        return TaskTinyDao.getInstance().findAll();
    }

    @Override
    protected void delete(List<String> ids) {
        TaskTinyDao.getInstance().deleteAll(ids);
    }

    @Override
    protected void register(TaskTiny task) {
        runners.startTinyTask(task, AppState.getOutputPath());
    }

    @Override
    protected TransferReporter newReporter(String id, TaskTiny task) {
        return new TinyTaskHandler$1(this, id);
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskTiny task) {
        return new TinyTaskHandler$3(this, id);
    }
}
