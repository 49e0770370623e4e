package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.TaskAndroidSdkRepository;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.AndroidSdkTaskHandler;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.util.List;

/**
 * 安卓SDK加固任务
 */
public class SdkTaskHandler extends TaskChain<TaskAndroidSdk, AndroidSdkTaskHandler> {
    SdkTaskHandler() {
        super(ProductType.ANDROID_SDK, AndroidSdkTaskHandler.getInstance(), TaskAndroidSdk::getSdkInfoKey);
    }

    public static SdkTaskHandler getInstance(MainFrame frame) {
        return getInstance(new MainFrame[]{frame});
    }

    public static SdkTaskHandler getInstance(MainFrame[] frames) {
        SdkTaskHandler handler = SdkTaskHandler$4.INSTANCE;
        handler.attach(frames);
        return handler;
    }

    public void loadTasks() {
        load();
    }

    public List<TaskAndroidSdk> getTaskList() {
        return getTasks();
    }

    public void refreshTasks(List<?> ids) {
        refresh(ids);
    }

    /**
     * 加入新建或更新的任务；stored 为 false 时是新建的任务，先补全任务信息
     */
    public void updateTask(TaskAndroidSdk task, boolean stored) {
        add(task, !stored);
    }

    /**
     * 列表上的删除操作：移除任务和它的记录
     */
    public void deleteTask(String id) {
        remove(id);
    }

    @Override
    protected TaskAndroidSdk fill(TaskAndroidSdk task) {
        File file = new File(task.getFilePath());
        task.setFileName(file.getName());
        task.setFileSize(FileUtil.formatSize(file.length()));
        if (StringUtils2.isBlank(task.getFileMd5())) {
            task.setFileMd5(Md5Util.getFileMd5(task.getFilePath()));
        }
        task.setSubmitDate(DateUtils.formatNow());
        task.setTaskId(Md5Util.getStringSha256Hex("" + task.getFileMd5() + task.getQid() + task.getSubmitDate()));
        return task;
    }

    @Override
    protected void save(TaskAndroidSdk task) {
        TaskAndroidSdkRepository.getInstance().saveSdkTaskDefault(task);
    }

    @Override
    protected List<TaskAndroidSdk> loadAll() {
        return TaskAndroidSdkRepository.getInstance().listSdkTasks();
    }

    @Override
    protected void delete(List<String> ids) {
        TaskAndroidSdkRepository.getInstance().purgeSdkTasksDefault(ids);
    }

    @Override
    protected void register(TaskAndroidSdk task) {
        runners.startAndroidSdkTask(task, AppState.getOutputPath());
    }

    @Override
    protected TransferReporter newReporter(String id, TaskAndroidSdk task) {
        return new SdkTaskHandler$1(this, id);
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskAndroidSdk task) {
        return new SdkTaskHandler$2(this, id);
    }
}
