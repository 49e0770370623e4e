package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.db.dao2.HarmonyTaskService;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.HarmonyTaskManager;
import com.qihoo.jiagu.task.info.TaskFiller2;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * 鸿蒙加固任务；下载后按配置用鸿蒙签名信息签名
 */
public class ApkTaskHandler extends TaskChain<TaskHarmony> {
    private final HarmonyTaskManager runners = HarmonyTaskManager.getInstance();

    ApkTaskHandler() {
        super(ProductType.HARMONY);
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

    private SignHarmonyInfo signInfo() {
        return AppState.getHarmonySignInfo(AppState.getLastPackage(), ProductType.HARMONY);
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
    protected String idOf(TaskHarmony task) {
        return task.getTaskId();
    }

    @Override
    protected String infoKeyOf(TaskHarmony task) {
        return task.getHarmonyInfoKey();
    }

    @Override
    protected void setTaskStatus(TaskHarmony task, int code, String text) {
        task.setTaskStatus(code);
        task.setStatus(text);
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
    protected void register(TaskHarmony task, TransferReporter reporter, TransferNotifier notifier) {
        String id = task.getTaskId();
        runners.updateTask(task);
        runners.forwardProgress(id, reporter);
        runners.forwardResult(id, notifier);
        runners.bindCallback(id, new ApkTaskHandler$1(this, id, ""));
        runners.updateSignInfo(id, signInfo());
    }

    @Override
    protected TransferReporter newReporter(String id, TaskHarmony task) {
        return new ApkTaskHandler$2(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskHarmony task) {
        return new ApkTaskHandler$3(this, id, AppState.getOutputPath());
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
