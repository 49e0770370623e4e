package com.qihoo.jiagu.upload.manager;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.b.b.binary.Envelope;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.channel.KeyValue;
import com.qihoo.jiagu.channel.TaskResult;
import com.qihoo.jiagu.config.ApkVipConfig;
import com.qihoo.jiagu.crash.CrashReporter;
import com.qihoo.jiagu.db.dao2.ApkTaskService;
import com.qihoo.jiagu.db.dao2.LogApkService;
import com.qihoo.jiagu.db.dao2.MulApkDao;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.task.info.TaskMetaFiller;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.upload.task.TaskChain;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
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
        ApkTaskManager manager = Holder.INSTANCE;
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
        ApkTaskService.getInstance().exists(task);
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
        runners.bindKeyValue(id, new ChannelResults(this, id, AppState.getOutputPath()));
        runners.bindCallback(id, new SignGroup(id));
        runners.updateSignInfo(id, signConfigOf(task), getFollowUpLevel(id));
    }

    @Override
    protected TransferReporter newReporter(String id, TaskApk task) {
        return new UploadReporter(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskApk task) {
        return new DownloadNotifier(this, id, AppState.getOutputPath());
    }

    private static class UploadReporter extends TransferReporter {

        final ApkTaskManager manager;
        public UploadReporter(ApkTaskManager manager, String apkPath, String url) {
            super(apkPath, url, manager.handler);
            this.manager = manager;
        }

        @Override
        public void updateProgress(String uploadUid, long sent, long total) {
            status = ApkStatusCodes.UPLOADING;
            manager.updateStatus(url, status, percent + "%");
            super.updateProgress(uploadUid, sent, total);
        }

        @Override
        public void reportStatus(int statusCode, String uploadUid) {
            status = ApkStatusCodes.UPLOAD_ERROR;
            super.reportStatus(statusCode, uploadUid);
        }

        @Override
        public void reportMessage(String notice, String stepCode) {
            status = ApkStatusCodes.UPLOADED;
            manager.updateStatus(url, status, "");
            super.reportMessage(notice, stepCode);
            String description = ApkVipConfig.getInstance().formatDescription();
            String reason = ApkVipConfig.getInstance().getReason();
            Log.infoCaller(description, new Object[0]);
            Log.infoCaller(reason, new Object[0]);
            String stopMsg = description + "\n" + DateUtils.formatNow() + " " + reason;
            new TaskLogger().logWithTag(url, handler, null, stopMsg);
            TaskApk task = manager.findTask(notice);
            if (task != null) {
                resetSentCache();
                task.setApkInfoKey(stepCode);
                ApkTaskService.getInstance().existsApk(task);
                manager.onUploaded(url);
            }
        }

        @Override
        public void reportResult(String notice, int statusCode, String uploadUid, boolean needRetry) {
            status = ApkStatusCodes.UPLOAD_ERROR;
            uploadUid = statusCode + ": " + uploadUid;
            manager.updateStatus(url, status, uploadUid);
            super.reportResult(notice, statusCode, uploadUid, needRetry);
            if (statusCode == 200) {
                Log.error("" + uploadUid);
            }
            if (needRetry) {
                status = ApkStatusCodes.UPLOADING;
                manager.updateStatus(url, status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
                new TaskLogger().logWithTag(url, handler, status, "\u4f7f\u7528\u4ee3\u7406\u91cd\u8bd5\u4e0a\u4f20");
                resetSentCache();
                manager.retryUpload(url);
            }
        }

        @Override
        public void reportFailure(String uploadUid) {
            status = ApkStatusCodes.UPLOAD_FAILED;
            manager.updateStatus(url, status, "");
            super.reportFailure(uploadUid);
        }
    }

    private static class ChannelResults extends KeyValue {

        final ApkTaskManager manager;

        public ChannelResults(ApkTaskManager manager, String key, String value) {
            super(key, value);
            this.manager = manager;
        }

        @Override
        public synchronized void submit(String key, String data, ArrayList<TaskResult> list) {
            int size = AppState.getChannels().size();
            for (TaskResult entity : list) {
                try {
                    String sendKey = entity.getMessage();
                    String fileId = entity.getFileName();
                    int statusCode = entity.getCode();
                    String md5 = entity.getPath();
                    boolean isEmpty = StringUtils2.isBlank(sendKey);
                    ApkStatusCodes s = isEmpty
                            ? ApkStatusCodes.CHANNEL_DONE
                            : ApkStatusCodes.CHANNEL_FAILED;
                    int statusValue = s.getCode();
                    String desc = isEmpty
                            ? MulApk.decode("")
                            : KeyValue.decode("");
                    String status = isEmpty
                            ? String.format(desc, statusCode, size)
                            : String.format(desc, fileId, sendKey);
                    String message = isEmpty
                            ? MulApk.decode("")
                            : KeyValue.decode("");
                    message = isEmpty
                            ? String.format(message, DateUtils.formatNow(), s.getLabel(), fileId)
                            : String.format(message, DateUtils.formatNow(), s.getLabel(), fileId, sendKey);
                    MulApk mulApk = new MulApk();
                    mulApk.setId(md5);
                    mulApk.setStatus(statusValue);
                    mulApk.setQid(AppState.getLastPackage());
                    MulApkDao.getInstance().saveApk(mulApk);
                    manager.updateStatus(this.key, s, status);
                    LogApkService.getInstance().verifyLogApk(new LogApk(this.key, message, mulApk.getQid()));
                } catch (Exception e) {
                    Log.exception(e, MulApk.decode(""));
                }
            }
            if (manager.hasFollowUp(this.key)) {
                manager.startFollowUp(this.key);
                return;
            }
            manager.updateStatus(this.key, ApkStatusCodes.CHANNELS_FINISHED, "");
            new TaskLogger().logDefault(this.key, manager.handler, ApkStatusCodes.CHANNELS_FINISHED);
            manager.notifyTaskFinished();
        }
    }

    // Holder for the lazily created singleton
    private static class Holder {

        static final ApkTaskManager INSTANCE = new ApkTaskManager();

        private Holder() {
        }
    }

    private static class DownloadNotifier extends TransferNotifier {
        final ApkTaskManager manager;

        public DownloadNotifier(ApkTaskManager manager, String apkPath, String url) {
            super(apkPath, url, manager.handler);
            this.manager = manager;
        }

        @Override
        public void reportFile(String uploadUid, File downloadFile) {
            status = ApkStatusCodes.DOWNLOAD_SAVED;
            manager.updateStatus(url, status, downloadFile.getAbsolutePath());
            super.reportFile(uploadUid, downloadFile);
        }

        @Override
        public void reportComplete(String uploadUid, HttpResponseHolder<File> completeThrowable) {
            status = ApkStatusCodes.DOWNLOADED;
            manager.updateStatus(url, status, "");
            super.reportComplete(uploadUid, completeThrowable);
            TaskLogger logger = new TaskLogger();
            if (manager.hasChannels(url)) {
                status = ApkStatusCodes.CHANNEL_PACKING;
                String desc = String.format(CrashReporter.decode(""), AppState.getChannels().size());
                manager.updateStatus(url, status, desc);
                logger.logWithTag(url, handler, status, desc);
                manager.packChannels(url);
            } else if (manager.hasFollowUp(url)) {
                status = ApkStatusCodes.FOLLOW_UP;
                manager.updateStatus(url, status, "");
                double balance = manager.getFollowUpLevel(url);
                String msg = String.format(Envelope.unscramble(""), (int) balance);
                if (balance == 0) {
                    msg = CrashReporter.decode("");
                } else if (balance == 2.1) {
                    msg = Envelope.unscramble("");
                }
                logger.logWithTag(url, handler, status, msg);
                manager.startFollowUp(url);
            } else {
                status = ApkStatusCodes.FINISHED;
                manager.updateStatus(url, status, "");
                super.reportComplete(uploadUid, completeThrowable);
                manager.notifyTaskFinished();
            }
        }

        @Override
        public void reportResult(String uploadUid, int statusCode, String errorMessage, boolean needRetry) {
            // codes 10438 and 10439 get their own status; 10439 and all other codes are prefixed
            boolean isInvalidFile = statusCode == 10438 || statusCode == 10439;
            if (!isInvalidFile) {
                status = ApkStatusCodes.DOWNLOAD_ERROR;
                errorMessage = statusCode + "" + errorMessage;
            } else {
                status = ApkStatusCodes.DOWNLOAD_REJECTED;
                if (statusCode == 10439) {
                    errorMessage = statusCode + "" + errorMessage;
                }
            }
            manager.updateStatus(url, status, errorMessage);
            super.reportResult(uploadUid, statusCode, errorMessage, needRetry);
            if (needRetry) {
                status = ApkStatusCodes.DOWNLOAD_ALTERNATE;
                manager.updateStatus(url, status, "");
                new TaskLogger().logWithTag(url, handler, status, "");
                manager.retryDownload(url);
            }
        }

        @Override
        public void updateProgress(String uploadUid, long sent, long total, boolean hideNotice) {
            status = AppState.getVipInfo().isApkVip()
                    ? ApkStatusCodes.DOWNLOAD_ALTERNATE
                    : ApkStatusCodes.DOWNLOADING;
            manager.updateStatus(url, status, percent + "");
            super.updateProgress(uploadUid, sent, total, hideNotice);
        }

        @Override
        public void reportFailure(String uploadUid) {
            status = ApkStatusCodes.DOWNLOAD_FAILED;
            manager.updateStatus(url, status, "");
            super.reportFailure(uploadUid);
        }
    }
}
