package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.TaskTinyDao;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.info.TaskFiller;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.config.TinyVipConfig;
import com.qihoo.jiagu.ui.table.TransferStatus;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.http2.HttpResponseHolder;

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
        TinyTaskHandler handler = Holder.INSTANCE;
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
        TaskTinyDao.getInstance().updateDefault(task);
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
        return new UploadReporter(this, id);
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskTiny task) {
        return new DownloadNotifier(this, id);
    }

    private static class UploadReporter extends TransferReporter {
        final TinyTaskHandler owner;

        public UploadReporter(final TinyTaskHandler owner, final String url) {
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
            final String logTag = TinyVipConfig.getInstance().getLogTag();
            Log.debug(logTag, new Object[0]);
            new TaskLogger().logWithTag(super.url, this.handler, null, logTag);
            final TaskTiny task = this.owner.findTask(msg);
            if (task != null) {
                task.setTinyInfoKey(s);
                TaskTinyDao.getInstance().saveDefault(task);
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
        final TinyTaskHandler owner;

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

        public DownloadNotifier(final TinyTaskHandler owner, final String s) {
            super(s, owner.progress);
            this.owner = owner;
        }
    }

    private static class Holder {
        static final TinyTaskHandler INSTANCE = new TinyTaskHandler();

        private Holder() {
        }
    }
}
