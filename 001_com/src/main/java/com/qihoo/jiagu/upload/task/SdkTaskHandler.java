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
import com.qihoo.jiagu.config.AndroidSdkConfigHandler;
import com.qihoo.jiagu.ui.table.TransferStatus;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.http2.HttpResponseHolder;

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
        SdkTaskHandler handler = Holder.INSTANCE;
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
        TaskAndroidSdkRepository.getInstance().markSdkTaskDone(task);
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
        return new UploadReporter(this, id);
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskAndroidSdk task) {
        return new DownloadNotifier(this, id);
    }

    private static class UploadReporter extends TransferReporter {
        final SdkTaskHandler owner;

        public UploadReporter(final SdkTaskHandler owner, final String url) {
            super(url, owner.progress);
            this.owner = owner;
        }

        @Override
        public void reportStatus(final int code, final String msg) {
            this.status = TransferStatus.UPLOAD_ERROR;
            super.reportStatus(code, msg);
        }

        @Override
        public void reportResult(final String s, final int n, final String s2, final boolean b) {
            this.status = TransferStatus.UPLOAD_ERROR;
            final String message = n + ": " + s2;
            this.owner.updateStatus(super.url, this.status, message);
            super.reportResult(s, n, message, b);
        }

        @Override
        public void updateProgress(final String s, final long n, final long n2) {
            this.status = TransferStatus.UPLOADING;
            this.owner.updateStatus(super.url, this.status, super.percent + "%");
            super.updateProgress(s, n, n2);
        }

        @Override
        public void reportMessage(final String msg, final String s) {
            this.status = TransferStatus.UPLOAD_SUCCESS;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportMessage(msg, s);
            final String tag = AndroidSdkConfigHandler.getInstance().getLogTag();
            Log.debug(tag, new Object[0]);
            new TaskLogger().logWithTag(super.url, this.handler, null, tag);
            final TaskAndroidSdk task = this.owner.findTask(msg);
            if (task != null) {
                task.setSdkInfoKey(s);
                TaskAndroidSdkRepository.getInstance().saveSdkTaskDefault(task);
                this.owner.onUploaded(super.url);
            }
        }

        @Override
        public void reportFailure(final String s) {
            this.status = TransferStatus.UPLOAD_FAILED;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportFailure(s);
        }
    }

    private static class DownloadNotifier extends TransferNotifier {
        final SdkTaskHandler owner;

        @Override
        public void reportFailure(final String s) {
            this.status = TransferStatus.DOWNLOAD_FAILED;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportFailure(s);
        }

        @Override
        public void reportFile(final String s, final File file) {
            this.status = TransferStatus.DOWNLOADED_FILE;
            this.owner.updateStatus(super.url, this.status, file.getAbsolutePath());
            super.reportFile(s, file);
        }

        @Override
        public void reportComplete(final String s, final HttpResponseHolder<File> response) {
            this.status = TransferStatus.DOWNLOAD_COMPLETE;
            this.owner.updateStatus(super.url, this.status, "");
            this.status = TransferStatus.FINISHED;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportComplete(s, response);
            this.owner.notifyTaskFinished();
        }

        @Override
        public void reportResult(final String s, final int n, final String s2, final boolean b) {
            this.status = TransferStatus.DOWNLOAD_ERROR;
            final String message = n + ": " + s2;
            this.owner.updateStatus(super.url, this.status, message);
            super.reportResult(s, n, message, b);
        }

        @Override
        public void updateProgress(final String s, final long n, final long n2, final boolean b) {
            this.status = TransferStatus.DOWNLOADING;
            this.owner.updateStatus(super.url, this.status, super.percent + "%");
            super.updateProgress(s, n, n2, b);
        }

        public DownloadNotifier(final SdkTaskHandler owner, final String s) {
            super(s, owner.progress);
            this.owner = owner;
        }
    }

    private static class Holder {
        static final SdkTaskHandler INSTANCE = new SdkTaskHandler();

        private Holder() {
        }
    }
}
