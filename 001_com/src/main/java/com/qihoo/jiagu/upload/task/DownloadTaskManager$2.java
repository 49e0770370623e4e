package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.request.util.NetStrings;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.download.base.TaskLogger;

import java.io.File;

class DownloadTaskManager$2 extends TransferNotifier {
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

    public DownloadTaskManager$2(DownloadTaskManager manager, String url, String filePath) {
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
