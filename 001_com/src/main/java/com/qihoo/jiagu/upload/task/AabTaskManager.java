package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.AabTaskService;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.info.TaskMetaFiller;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * AAB加固任务；任务带签名配置时下载后签名
 */
public class AabTaskManager extends TaskChain<TaskAab, com.qihoo.jiagu.task.AabTaskManager> {
    AabTaskManager() {
        super(ProductType.AAB, com.qihoo.jiagu.task.AabTaskManager.getInstance(), TaskAab::getAabInfoKey);
    }

    public static AabTaskManager create(MainFrame[] frames) {
        AabTaskManager manager = AabTaskHolder.INSTANCE;
        manager.attach(frames);
        return manager;
    }

    public void start() {
        load();
    }

    public void submit(TaskAab task, boolean fill) {
        add(task, fill);
    }

    public TaskAab find(String id) {
        return findTask(id);
    }

    public void resume(String id) {
        retry(id);
    }

    public void load(List<?> ids) {
        refresh(ids);
    }

    @Override
    protected SignInfo signConfigOf(TaskAab task) {
        return AppState.getSignInfo(task.getSignMd5(), ProductType.SIGN_PRIMARY);
    }

    @Override
    protected TaskAab fill(TaskAab task) {
        return TaskMetaFiller.fillAab(task, "", new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskAab task) {
        AabTaskService.getInstance().exists(task);
    }

    @Override
    protected List<TaskAab> loadAll() {
        return AabTaskService.getInstance().listAab();
    }

    @Override
    protected void delete(List<String> ids) {
        AabTaskService.getInstance().deleteAll(ids);
    }

    @Override
    protected void register(TaskAab task) {
        runners.updateTask(task);
        runners.bindCallback(task.getTaskId(), new SignGroup(task.getTaskId()));
        runners.updateSignInfo(task.getTaskId(), signConfigOf(task));
    }

    @Override
    protected TransferReporter newReporter(String id, TaskAab task) {
        return new AabUploadListener(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskAab task) {
        return new AabDownloadListener(this, id, AppState.getOutputPath());
    }
}
