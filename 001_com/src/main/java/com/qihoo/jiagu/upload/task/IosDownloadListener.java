package com.qihoo.jiagu.upload.task;

import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.ui.table.TableStatusCodes;
import com.qihoo.jiagu.http2.HttpResponseHolder;

import java.io.File;

/**
 * Relays the callbacks of one download to the IosTaskManager, using TableStatusCodes values stored
 * in the inherited status field. Each override reports the new status to manager.setStatus before
 * calling the parent. No file path is given to the parent at construction. Completion ends in DONE
 * and notifyTaskFinished. An error reports RESULT with "code: message", and its retry flag only
 * reaches the parent, never the manager.
 */
class IosDownloadListener extends TransferNotifier {
    final IosTaskManager manager;

    public IosDownloadListener(final IosTaskManager manager, final String url) {
        super(url, manager.progress);
        this.manager = manager;
    }

    @Override
    public void reportFailure(final String tag) {
        // A failure resets the status to STARTED rather than to an error code.
        status = TableStatusCodes.STARTED;
        manager.setStatus(url, status, "");
        super.reportFailure(tag);
    }

    @Override
    public void updateProgress(final String tag, final long downSize, final long totalSize, final boolean end) {
        status = TableStatusCodes.DOWNLOADING;
        manager.setStatus(url, status, percent + "%");
        super.updateProgress(tag, downSize, totalSize, end);
    }

    @Override
    public void reportComplete(final String url, final HttpResponseHolder<File> response) {
        status = TableStatusCodes.SAVING;
        manager.setStatus(this.url, status, "");
        status = TableStatusCodes.DONE;
        // SAVING is reported and at once replaced by DONE, so the manager sees both in order
        // before the parent handles the response.
        manager.setStatus(this.url, status, "");
        super.reportComplete(url, response);
        manager.notifyTaskFinished();
    }

    @Override
    public void reportFile(final String tag, final File file) {
        status = TableStatusCodes.FILE_SAVED;
        manager.setStatus(url, status, file.getAbsolutePath());
        super.reportFile(tag, file);
    }

    @Override
    public void reportResult(String tag, int errorCode, String message, boolean retry) {
        status = TableStatusCodes.RESULT;
        message = errorCode + ": " + message;
        manager.setStatus(url, status, message);
        // The retry flag is only forwarded; no new download is requested from the manager.
        super.reportResult(tag, errorCode, message, retry);
    }
}
