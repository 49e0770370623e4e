package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.HarmonyTaskService;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.HarmonyTaskManager;
import com.qihoo.jiagu.task.info.TaskFiller2;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * 鸿蒙加固任务
 */
public class ApkTaskHandler extends HarmonyChain<TaskHarmony, HarmonyTaskManager> {
    ApkTaskHandler() {
        super(ProductType.HARMONY, HarmonyTaskManager.getInstance(), TaskHarmony::getHarmonyInfoKey);
    }

    public static ApkTaskHandler getInstance(MainFrame[] frames) {
        return create(frames);
    }

    public static ApkTaskHandler create(MainFrame[] frames) {
        ApkTaskHandler handler = ApkTaskHandler$5.INSTANCE;
        handler.attach(frames);
        return handler;
    }

    public void start() {
        load();
    }

    public void enqueue(TaskHarmony task, boolean fill) {
        add(task, fill);
    }

    public void enqueueAll(List<?> ids) {
        refresh(ids);
    }

    @Override
    protected TaskHarmony fill(TaskHarmony task) {
        return TaskFiller2.fillHarmony(task, new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskHarmony task) {
        HarmonyTaskService.getInstance().saveSdkTask(task);
    }

    @Override
    protected List<TaskHarmony> loadAll() {
        return HarmonyTaskService.getInstance().listHarmony();
    }

    @Override
    protected void delete(List<String> ids) {
        HarmonyTaskService.getInstance().deleteAll(ids);
    }

    @Override
    protected void register(TaskHarmony task) {
        String id = task.getTaskId();
        runners.updateTask(task);
        runners.bindCallback(id, new ApkTaskHandler$1(this, id, ""));
        runners.updateSignInfo(id, signConfigOf(task));
    }

    @Override
    protected TransferReporter newReporter(String id, TaskHarmony task) {
        return new ApkTaskHandler$2(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskHarmony task) {
        return new ApkTaskHandler$3(this, id, AppState.getOutputPath());
    }
}
