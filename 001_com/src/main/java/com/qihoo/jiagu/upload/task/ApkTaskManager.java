package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.TaskApkPluginDao;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.ApkPluginTaskHandler;
import com.qihoo.jiagu.task.info.TaskMetaFiller;
import com.qihoo.jiagu.ui2.MainFrame;

import java.io.File;
import java.util.List;

/**
 * APK插件加固任务
 */
public class ApkTaskManager extends TaskChain<TaskApkPlugin, ApkPluginTaskHandler> {
    ApkTaskManager() {
        super(ProductType.APK_PLUGIN, ApkPluginTaskHandler.getInstance(), TaskApkPlugin::getApkPluginInfoKey);
    }

    public static ApkTaskManager getInstance(MainFrame[] frames) {
        ApkTaskManager manager = ApkTaskHolder.INSTANCE;
        manager.attach(frames);
        return manager;
    }

    @Override
    protected TaskApkPlugin fill(TaskApkPlugin task) {
        return TaskMetaFiller.fillApkPlugin(task, "", new File(task.getFilePath()).length());
    }

    @Override
    protected void save(TaskApkPlugin task) {
        TaskApkPluginDao.getInstance().updateDefault(task);
    }

    @Override
    protected List<TaskApkPlugin> loadAll() {
        return TaskApkPluginDao.getInstance().findAll();
    }

    @Override
    protected void delete(List<String> ids) {
        TaskApkPluginDao.getInstance().deleteAll(ids);
    }

    @Override
    protected void register(TaskApkPlugin task) {
        runners.submitTask(task);
    }

    @Override
    protected TransferReporter newReporter(String id, TaskApkPlugin task) {
        return new ApkUploadListener(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskApkPlugin task) {
        return new ApkDownloadListener(this, id, AppState.getOutputPath());
    }
}
