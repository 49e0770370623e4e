package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.TaskHarmonyNextService;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.HarmonyNextTaskManager;
import com.qihoo.jiagu.task.info.TaskFiller2;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * 鸿蒙NEXT加固任务
 */
public class DownloadTaskManager extends HarmonyChain<TaskHarmonyNext, HarmonyNextTaskManager> {
    DownloadTaskManager() {
        super(ProductType.HARMONY_NEXT, HarmonyNextTaskManager.getInstance(), TaskHarmonyNext::getHarmonyNextInfoKey);
    }

    public static DownloadTaskManager create(MainFrame[] frames) {
        DownloadTaskManager manager = DownloadTaskManager$3.INSTANCE;
        manager.attach(frames);
        return manager;
    }

    public void init() {
        load();
    }

    public void addTask(TaskHarmonyNext task, boolean fill) {
        add(task, fill);
    }

    public void restartTask(String id) {
        retry(id);
    }

    public void refreshTasks(List<?> ids) {
        refresh(ids);
    }

    @Override
    protected TaskHarmonyNext fill(TaskHarmonyNext task) {
        return TaskFiller2.fillHarmonyNext(task, new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskHarmonyNext task) {
        TaskHarmonyNextService.getInstance().saveTaskNext(task);
    }

    @Override
    protected List<TaskHarmonyNext> loadAll() {
        return TaskHarmonyNextService.getInstance().listTaskNext();
    }

    @Override
    protected void delete(List<String> ids) {
        TaskHarmonyNextService.getInstance().deleteTaskIds(ids);
    }

    @Override
    protected void register(TaskHarmonyNext task) {
        String id = task.getTaskId();
        runners.updateTask(task);
        runners.bindCallback(id, new DownloadTaskManager$1(this, id, ""));
        runners.updateSignInfo(id, signConfigOf(task));
    }

    @Override
    protected TransferReporter newReporter(String id, TaskHarmonyNext task) {
        return new DownloadTaskManager$4(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskHarmonyNext task) {
        return new DownloadTaskManager$2(this, id, AppState.getOutputPath());
    }
}
