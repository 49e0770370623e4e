package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.db.dao2.TaskHarmonyNextService;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.HarmonyNextTaskManager;
import com.qihoo.jiagu.task.info.TaskFiller2;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * 鸿蒙NEXT加固任务；下载后按配置用鸿蒙签名信息签名
 */
public class DownloadTaskManager extends TaskChain<TaskHarmonyNext> {
    private final HarmonyNextTaskManager runners = HarmonyNextTaskManager.getInstance();

    DownloadTaskManager() {
        super(ProductType.HARMONY_NEXT);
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

    private SignHarmonyInfo signInfo() {
        return AppState.getHarmonySignInfo(AppState.getLastPackage(), ProductType.HARMONY_NEXT);
    }

    @Override
    public boolean hasFollowUp(String id) {
        return signInfo() != null && ClientConfigUtils.isAllEnabled(AppState.getSignKey());
    }

    @Override
    protected void runFollowUp(String id) {
        // the upload task's onFinish() signs the downloaded result
        runners.pauseTask(id);
    }

    @Override
    protected String idOf(TaskHarmonyNext task) {
        return task.getTaskId();
    }

    @Override
    protected String infoKeyOf(TaskHarmonyNext task) {
        return task.getHarmonyNextInfoKey();
    }

    @Override
    protected void setTaskStatus(TaskHarmonyNext task, int code, String text) {
        task.setTaskStatus(code);
        task.setStatus(text);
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
    protected void register(TaskHarmonyNext task, TransferReporter reporter, TransferNotifier notifier) {
        String id = task.getTaskId();
        runners.updateTask(task);
        runners.forwardProgress(id, reporter);
        runners.forwardResult(id, notifier);
        runners.bindCallback(id, new DownloadTaskManager$1(this, id, ""));
        runners.updateSignInfo(id, signInfo());
    }

    @Override
    protected TransferReporter newReporter(String id, TaskHarmonyNext task) {
        return new DownloadTaskManager$4(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskHarmonyNext task) {
        return new DownloadTaskManager$2(this, id, AppState.getOutputPath());
    }

    @Override
    protected void runUpload(String id, boolean proxy) {
        // the upload task's release() starts the upload, resume() goes through the proxy
        if (proxy) {
            runners.resumeTask(id);
        } else {
            runners.cancelTask(id);
        }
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
