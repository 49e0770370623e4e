/*
 * Relays the callbacks of one download to the AabTaskManager, keyed by the url given at
 * construction. Each override stores an ApkStatusCodes value in the inherited status field, passes
 * it with a detail text to manager.setStatus, and then calls the parent method. The detail is the
 * percent for progress, the absolute path for a saved file and "code: message" for an error. On
 * completion the manager is asked whether a follow-up step is pending for this url, which decides
 * between starting that step and marking the task done. A retryable error hands the url back to
 * the manager for another download.
 */
package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.http2.HttpResponseHolder;

import java.io.File;

class AabDownloadListener extends TransferNotifier {
    /**
     * Owning manager; every status change and retry goes through it with this listener's url.
     */
    final AabTaskManager manager;

    /**
     * The manager's progress object is handed to the parent, so both refer to the same instance.
     */
    public AabDownloadListener(final AabTaskManager manager, final String url, final String absolutePath) {
        super(url, absolutePath, manager.progress);
        this.manager = manager;
    }

    @Override
    public void updateProgress(final String tag, final long downSize, final long totalSize, final boolean end) {
        status = ApkStatusCodes.DOWNLOADING;
        manager.setStatus(url, status, percent + "%");
        super.updateProgress(tag, downSize, totalSize, end);
    }

    @Override
    public void reportFile(final String url, final File file) {
        status = ApkStatusCodes.FILE_SAVED;
        // this.url, the listener's own key, is used rather than the url argument, so the manager
        // entry stays the one this listener was built for.
        manager.setStatus(this.url, status, file.getAbsolutePath());
        super.reportFile(url, file);
    }


    @Override
    public void reportComplete(final String url, final HttpResponseHolder<File> response) {
        status = ApkStatusCodes.SAVING;
        manager.setStatus(this.url, status, "");
        super.reportComplete(url, response);

        // The logger is only needed on the follow-up path below.
        final TaskLogger logger = new TaskLogger();
        // A cancelled task is marked and not finished
        if (manager.hasFollowUp(this.url)) {
            status = ApkStatusCodes.CANCELLED;
            manager.setStatus(this.url, status, "");
            logger.logWithTag(this.url, handler, status, ObjectRequestResult.xorString(""));
            // Returning here skips DONE and notifyTaskFinished, so the task is left open for the
            // step started by startFollowUp.
            manager.startFollowUp(this.url);
            return;
        }

        status = ApkStatusCodes.DONE;
        manager.setStatus(this.url, status, "");
        super.reportComplete(url, response);
        // The manager hears that the task finished only after DONE has been reported for it.
        manager.notifyTaskFinished();
    }

    @Override
    public void reportResult(String url, int errorCode, String message, boolean retry) {

        status = ApkStatusCodes.RETRY;
        // The code is folded into the text, so 404 with "Not Found" becomes "404: Not Found", and
        // that joined text also reaches the parent.
        message = errorCode + ": " + message;
        manager.setStatus(this.url, status, message);
        super.reportResult(url, errorCode, message, retry);
        // Without retry the task stays at RETRY; with retry it goes back to DOWNLOADING, is logged
        // and is restarted by the manager.
        if (!retry) {
            return;
        }
        status = ApkStatusCodes.DOWNLOADING;
        manager.setStatus(this.url, status, "使用代理重试下载");
        new TaskLogger().logWithTag(this.url, handler, status, "使用代理重试下载");
        manager.retryDownload(this.url);
    }

    @Override
    public void reportFailure(final String tag) {
        // A failure resets the status to STARTED rather than to an error code.
        status = ApkStatusCodes.STARTED;
        manager.setStatus(url, status, "");
        super.reportFailure(tag);
    }

}
