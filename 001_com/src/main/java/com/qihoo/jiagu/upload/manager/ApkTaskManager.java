package com.qihoo.jiagu.upload.manager;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.ApkTaskService;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.info.TaskMetaFiller;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.upload.task.TaskChain;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * APK加固任务；下载后按已配置的渠道打多渠道包，任务带签名配置时再签名
 */
public class ApkTaskManager extends TaskChain<TaskApk, com.qihoo.jiagu.task.ApkTaskManager> {
    final ProductType handler = ProductType.APK;
    private final Set<String> packing = ConcurrentHashMap.newKeySet();

    ApkTaskManager() {
        super(ProductType.APK, com.qihoo.jiagu.task.ApkTaskManager.getInstance(), TaskApk::getApkInfoKey);
    }

    public static ApkTaskManager getInstance(MainFrame[] frames) {
        ApkTaskManager manager = ApkTaskManager$4.INSTANCE;
        manager.attach(frames);
        return manager;
    }

    public void init() {
        load();
    }

    public void addTask(TaskApk task, boolean fill) {
        add(task, fill);
    }

    public void removeTask(String id) {
        remove(id);
    }

    public void reload(List<?> ids) {
        refresh(ids);
    }

    public boolean hasChannels(String id) {
        return !AppState.getChannels().isEmpty();
    }

    public void packChannels(String id) {
        packing.add(id);
        startFollowUp(id);
    }

    /**
     * 任务的签名方案
     */
    public double getFollowUpLevel(String id) {
        TaskApk task = findTask(id);
        return task == null || task.getSignScheme() == null ? 0 : task.getSignScheme();
    }

    @Override
    protected SignInfo signConfigOf(TaskApk task) {
        return AppState.getSignInfo(task.getSignMd5(), ProductType.SIGN_PRIMARY);
    }

    @Override
    protected void runFollowUp(String id) {
        // the upload task's onFinish() packs the channels, then sign() signs the result
        if (packing.remove(id)) {
            runners.pauseTask(id);
        } else {
            runners.getApkTask(id).sign();
        }
    }

    @Override
    protected TaskApk fill(TaskApk task) {
        return TaskMetaFiller.fillApk(task, "", new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskApk task) {
        ApkTaskService.getInstance().existsApk(task);
    }

    @Override
    protected List<TaskApk> loadAll() {
        return ApkTaskService.getInstance().listApk();
    }

    @Override
    protected void delete(List<String> ids) {
        ApkTaskService.getInstance().deleteAll(ids);
    }

    @Override
    protected void register(TaskApk task) {
        String id = task.getTaskId();
        runners.updateTask(task);
        runners.bindKeyValue(id, new ApkTaskManager$3(this, id, AppState.getOutputPath()));
        runners.bindCallback(id, new SignGroup(id));
        runners.updateSignInfo(id, signConfigOf(task), getFollowUpLevel(id));
    }

    @Override
    protected TransferReporter newReporter(String id, TaskApk task) {
        return new ApkTaskManager$2(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskApk task) {
        return new ApkTaskManager$5(this, id, AppState.getOutputPath());
    }
}
