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
import com.alveto.core.cert.StringDecoder;
import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.resource.Messages;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.signing.SigningResult;
import com.qihoo.jiagu.cert.Signer;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.request.util.NetStrings;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.config.HarmonyNextConfigHandler;
import com.qihoo.jiagu.util.DateUtils;

import java.io.File;
import java.util.List;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * 鸿蒙NEXT加固任务
 */
public class DownloadTaskManager extends HarmonyChain<TaskHarmonyNext, HarmonyNextTaskManager> {
    DownloadTaskManager() {
        super(ProductType.HARMONY_NEXT, HarmonyNextTaskManager.getInstance(), TaskHarmonyNext::getHarmonyNextInfoKey);
    }

    public static DownloadTaskManager create(MainFrame[] frames) {
        DownloadTaskManager manager = Holder.INSTANCE;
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
        runners.bindCallback(id, new SignCallback(this, id, ""));
        runners.updateSignInfo(id, signConfigOf(task));
    }

    @Override
    protected TransferReporter newReporter(String id, TaskHarmonyNext task) {
        return new UploadReporter(this, id, task.getFilePath());
    }

    @Override
    protected TransferNotifier newNotifier(String id, TaskHarmonyNext task) {
        return new DownloadNotifier(this, id, AppState.getOutputPath());
    }

    private static class SignCallback extends Group<SigningResult> {
        final DownloadTaskManager manager;

        @Override
        public synchronized void addAll(String label, ArrayList<SigningResult> signResults) {

            if (manager.hasFollowUp(super.label)) {

                boolean isEnableSign = ClientConfigUtils.isAllEnabled(new String[]{AppState.getSignKey()});
                if (isEnableSign) {

                    for (final SigningResult signResult : signResults) {

                        try {
                            String originalApkPath = signResult.getPackageName();
                            String signedApkPath = signResult.getFilePath();
                            String apkName = FilenameUtils.getName(signedApkPath);
                            boolean skipSign = signResult.isDebuggable();

                            Signer signer = new Signer(manager.progress, label, signedApkPath);

                            if (skipSign) {

                                manager.updateStatus(super.label, ApkStatusCodes.SKIP_STARTED, StringDecoder.decode((Object) ""));
                                signer.notifyDefault();
                                manager.updateStatus(super.label, ApkStatusCodes.SKIP_DONE, "");
                                signer.setFull(true);
                                signer.notifyFull();

                            } else {
                                manager.updateStatus(super.label, ApkStatusCodes.PROCESSING,
                                        String.format(Messages.decode(""), apkName, originalApkPath));
                                signer.notifyQuiet();
                            }
                        } catch (Exception e) {
                            Log.errorFormatted(StringDecoder.decode((Object) ""), new Object[]{e.toString()});
                        }
                    }
                }

                // 签名完成后, 继续下一轮任务
                manager.notifyTaskFinished();
            }
        }

        public SignCallback(DownloadTaskManager manager, String label, String key) {
            super(label, key);
            this.manager = manager;
        }
    }

    private static class DownloadNotifier extends TransferNotifier {
        final DownloadTaskManager manager;

        @Override
        public void reportComplete(String label, HttpResponseHolder<File> response) {
            status = ApkStatusCodes.DOWNLOAD_COMPLETE;
            manager.updateStatus(url, status, "");

            super.reportComplete(label, response);

            TaskLogger taskLogger = new TaskLogger();

            if (manager.hasFollowUp(url)) {
                status = ApkStatusCodes.UPLOAD_QUEUED;
                manager.updateStatus(url, status, "");
                taskLogger.logWithTag(url, handler, status, NetStrings.decode((Object) ""));

                manager.startFollowUp(url);

            } else {
                status = ApkStatusCodes.DOWNLOAD_FINISHED;
                manager.updateStatus(url, status, "");

                super.reportComplete(label, response);

                manager.notifyTaskFinished();
            }
        }

        @Override
        public void reportFile(String label, File file) {
            status = ApkStatusCodes.FILE_SAVED;
            manager.updateStatus(url, status, file.getAbsolutePath());

            super.reportFile(label, file);
        }

        public DownloadNotifier(DownloadTaskManager manager, String url, String filePath) {
            super(url, filePath, manager.progress);
            this.manager = manager;
        }

        @Override
        public void updateProgress(String label, long receivedSize, long totalSize, boolean hasProgress) {
            status = ApkStatusCodes.DOWNLOADING;
            manager.updateStatus(url, status, percent + "%");
            super.updateProgress(label, receivedSize, totalSize, hasProgress);
        }

        @Override
        public void reportFailure(String label) {
            status = ApkStatusCodes.DOWNLOAD_STOPPED;
            manager.updateStatus(url, status, "");
            super.reportFailure(label);
        }

        @Override
        public void reportResult(String label, int resultCode, String message, boolean useProxy) {
            status = ApkStatusCodes.DOWNLOAD_FAILED;
            message = resultCode + ": " + message;

            manager.updateStatus(url, status, message);
            super.reportResult(label, resultCode, message, useProxy);

            if (useProxy) {
                status = ApkStatusCodes.DOWNLOADING;
                manager.updateStatus(url, status, "使用代理重试下载");

                new TaskLogger().logWithTag(url, handler, status, "使用代理重试下载");
                manager.retryDownload(url);
            }
        }
    }

    private static class Holder {
        private Holder() {
        }

        // 懒加载的单例, 用内部类实现了线程安全.
        final static DownloadTaskManager INSTANCE = new DownloadTaskManager();
    }

    private static class UploadReporter extends TransferReporter {
        final DownloadTaskManager manager;

        public UploadReporter(DownloadTaskManager manager, String url, String label) {
            super(url, label, manager.progress);
            this.manager = manager;
        }

        @Override
        public void reportFailure(String message) {
            status = ApkStatusCodes.UPLOAD_STOPPED;
            manager.updateStatus(url, status, "");
            super.reportFailure(message);
        }

        @Override
        public void updateProgress(String label, long receivedSize, long totalSize) {
            status = ApkStatusCodes.UPLOADING;
            manager.updateStatus(url, status, percent + "%");
            super.updateProgress(label, receivedSize, totalSize);
        }

        @Override
        public void reportStatus(int code, String message) {
            status = ApkStatusCodes.UPLOAD_FAILED;
            super.reportStatus(code, message);
        }

        @Override
        public void reportMessage(String label, String message) {
            status = ApkStatusCodes.UPLOAD_COMPLETE;
            manager.updateStatus(url, status, "");
            super.reportMessage(label, message);

            String deviceModel = HarmonyNextConfigHandler.getInstance().getDeviceModel();
            String systemVersion = HarmonyNextConfigHandler.getInstance().getSystemVersion();

            Log.infoCaller(deviceModel, new Object[0]);
            Log.infoCaller(systemVersion, new Object[0]);

            String deviceMessage = deviceModel + "\n" + DateUtils.formatNow() + " " + systemVersion;
            new TaskLogger().logWithTag(url, handler, null, deviceMessage);

            TaskHarmonyNext taskHarmonyNext = manager.findTask(label);
            if (taskHarmonyNext != null) {
                taskHarmonyNext.setHarmonyNextInfoKey(message);
                TaskHarmonyNextService.getInstance().saveTaskNext(taskHarmonyNext);
                manager.onUploaded(url);
            }
        }

        @Override
        public void reportResult(String label, final int resultCode, String message, boolean useProxy) {
            status = ApkStatusCodes.UPLOAD_FAILED;
            message = resultCode + ": " + message;

            manager.updateStatus(url, status, message);
            super.reportResult(label, resultCode, message, useProxy);

            if (resultCode == 200) {
                Log.error("鸿蒙应用加固失败: " + message);
            }

            if (useProxy) {
                status = ApkStatusCodes.UPLOADING;
                manager.updateStatus(url, status, "使用代理重试上传");

                new TaskLogger().logWithTag(url, handler, status, "使用代理重试上传");
                manager.retryUpload(url);
            }
        }
    }
}
