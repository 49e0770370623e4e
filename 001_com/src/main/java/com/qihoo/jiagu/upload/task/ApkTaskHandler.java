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
import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.shared.icon.IconUtil;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.cert.Signer;
import com.qihoo.jiagu.signing.SigningResult;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.config.LoginService;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.http2.HttpResponseHolder;

import java.io.File;
import java.util.List;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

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
        ApkTaskHandler handler = Holder.INSTANCE;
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
        HarmonyTaskService.getInstance().existsByTask(task);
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
        runners.bindCallback(id, new SignCallback(this, id, ""));
        runners.updateSignInfo(id, signConfigOf(task));
    }

    @Override
    protected TransferReporter newReporter(String id, TaskHarmony task) {
        return new UploadReporter(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskHarmony task) {
        return new DownloadNotifier(this, id, AppState.getOutputPath());
    }

    private static class SignCallback extends Group<SigningResult> {
        final ApkTaskHandler owner;

        @Override
        public synchronized void addAll(final String name, final ArrayList<SigningResult> list) {
            if (this.owner.hasFollowUp(super.label)) {
                final String[] tokens = new String[1];
                tokens[0] = AppState.getSignKey();
                if (ClientConfigUtils.isAllEnabled(tokens)) {
                    for (final SigningResult signingResult : list) {
                        try {
                            final String packageName = signingResult.getPackageName();
                            final String s = signingResult.getFilePath();
                            final String name2 = FilenameUtils.getName(s);
                            final boolean debuggable = signingResult.isDebuggable();
                            final Signer signer = new Signer(this.owner.progress, name, s);
                            if (debuggable) {
                                this.owner.updateStatus(super.label, ApkStatusCodes.DEBUGGABLE_FOUND, JpaSessionManager.decodeString((Object) ""));
                                signer.notifyDefault();
                                this.owner.updateStatus(super.label, ApkStatusCodes.DEBUGGABLE_PROCESSED, "");
                                signer.setFull(true);
                                signer.notifyFull();
                            }
                            else {
                                final String format = String.format(IconUtil.decode(""), name2, packageName);
                                this.owner.updateStatus(super.label, ApkStatusCodes.PARSED, format);
                                signer.notifyQuiet();
                            }
                        }
                        catch (Exception ex) {
                            Log.errorFormatted(JpaSessionManager.decodeString((Object) ""), new Object[] { ex.toString() });
                        }
                    }
                }
                this.owner.notifyTaskFinished();
            }
        }

        public SignCallback(final ApkTaskHandler owner, final String s, final String s2) {
            super(s, s2);
            this.owner = owner;
        }
    }

    private static class UploadReporter extends TransferReporter {
        final ApkTaskHandler owner;

        public UploadReporter(final ApkTaskHandler owner, final String s, final String s2) {
            super(s, s2, owner.progress);
            this.owner = owner;
        }

        @Override
        public void reportStatus(final int code, final String s) {
            this.status = ApkStatusCodes.UPLOAD_ERROR;
            super.reportStatus(code, s);
        }

        @Override
        public void reportResult(final String url, final int n, final String s, final boolean b) {
            this.status = ApkStatusCodes.UPLOAD_ERROR;
            final String input = n + ": " + s;
            this.owner.updateStatus(super.url, this.status, input);
            super.reportResult(url, n, input, b);
            if (n == 200) {
                Log.error("鸿蒙应用加固失败: " + input);
            }
            if (b) {
                this.status = ApkStatusCodes.UPLOADING;
                this.owner.updateStatus(super.url, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
                new TaskLogger().logWithTag(super.url, this.handler, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
                this.owner.retryUpload(super.url);
            }
        }

        @Override
        public void reportMessage(final String msg, final String s) {
            this.status = ApkStatusCodes.UPLOAD_SUCCESS;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportMessage(msg, s);
            final String tag = LoginService.getInstance().getLogTag();
            Log.debug(tag, new Object[0]);
            new TaskLogger().logWithTag(super.url, this.handler, null, tag);
            final TaskHarmony task = this.owner.findTask(msg);
            if (task != null) {
                task.setHarmonyInfoKey(s);
                HarmonyTaskService.getInstance().saveSdkTask(task);
                this.owner.onUploaded(super.url);
            }
        }

        @Override
        public void reportFailure(final String s) {
            this.status = ApkStatusCodes.UPLOAD_FAILED;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportFailure(s);
        }

        @Override
        public void updateProgress(final String s, final long n, final long n2) {
            this.status = ApkStatusCodes.UPLOADING;
            this.owner.updateStatus(super.url, this.status, super.percent + "%");
            super.updateProgress(s, n, n2);
        }
    }

    private static class DownloadNotifier extends TransferNotifier {
        final ApkTaskHandler owner;

        public DownloadNotifier(final ApkTaskHandler owner, final String s, final String s2) {
            super(s, s2, owner.progress);
            this.owner = owner;
        }

        @Override
        public void updateProgress(final String s, final long n, final long n2, final boolean b) {
            this.status = ApkStatusCodes.DOWNLOADING;
            this.owner.updateStatus(super.url, this.status, super.percent + "%");
            super.updateProgress(s, n, n2, b);
        }

        @Override
        public void reportResult(final String url, final int n, final String s, final boolean b) {
            this.status = ApkStatusCodes.DOWNLOAD_ERROR;
            final String input = n + ": " + s;
            this.owner.updateStatus(super.url, this.status, input);
            super.reportResult(url, n, input, b);
            if (b) {
                this.status = ApkStatusCodes.DOWNLOADING;
                this.owner.updateStatus(super.url, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0b\u8f7d");
                new TaskLogger().logWithTag(super.url, this.handler, this.status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0b\u8f7d");
                this.owner.retryDownload(super.url);
            }
        }

        @Override
        public void reportFailure(final String s) {
            this.status = ApkStatusCodes.DOWNLOAD_FAILED;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportFailure(s);
        }

        @Override
        public void reportComplete(final String s, final HttpResponseHolder<File> response) {
            this.status = ApkStatusCodes.DOWNLOAD_COMPLETE;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportComplete(s, response);
            final TaskLogger taskLogger = new TaskLogger();
            if (this.owner.hasFollowUp(super.url)) {
                this.status = ApkStatusCodes.RESUBMITTED;
                this.owner.updateStatus(super.url, this.status, "");
                taskLogger.logWithTag(super.url, this.handler, this.status, AppConfig.decodeText((Object) ""));
                this.owner.startFollowUp(super.url);
                return;
            }
            this.status = ApkStatusCodes.FINISHED;
            this.owner.updateStatus(super.url, this.status, "");
            super.reportComplete(s, response);
            this.owner.notifyTaskFinished();
        }

        @Override
        public void reportFile(final String s, final File file) {
            this.status = ApkStatusCodes.DOWNLOADED_FILE;
            this.owner.updateStatus(super.url, this.status, file.getAbsolutePath());
            super.reportFile(s, file);
        }
    }

    private static class Holder {
        static final ApkTaskHandler INSTANCE = new ApkTaskHandler();

        private Holder() {
        }
    }
}
