package com.qihoo.jiagu.upload.manager;

import com.app.migration.loader.ApkStatusCodes;
import com.b.b.binary.Envelope;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.crash.CrashReporter;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.download.base.TaskLogger;

import java.io.File;

class ApkTaskManager$5 extends TransferNotifier {
    final ApkTaskManager manager;

    public ApkTaskManager$5(ApkTaskManager manager, String apkPath, String url) {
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
