/*
 * Relays the callbacks of one upload to a TaskManager, storing TableStatusCodes values in the
 * inherited status field before calling the parent. Progress, failures, errors and success are
 * pushed to manager.setStatus, while reportStatus only changes the field. Errors carry "code:
 * message", and no retry is started here. On success the returned key is written onto the TaskH5
 * the manager finds for the first argument. That record is passed to TaskH5Dao and the manager is
 * told the upload is done.
 */
package com.qihoo.jiagu.upload.task;

import com.qihoo.jiagu.config.H5ConfigProvider;
import com.qihoo.jiagu.db.dao2.TaskH5Dao;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.ui.table.TableStatusCodes;
import com.qihoo.jiagu.util.Log;

class H5UploadListener extends TransferReporter {
    final TaskManager manager;

    public H5UploadListener(final TaskManager manager, final String url) {
        super(url, manager.progress);
        this.manager = manager;
    }

    @Override
    public void updateProgress(final String address, final long mBytes, final long totalBytes) {
        status = TableStatusCodes.PROGRESS;
        manager.setStatus(url, status, percent + "%");
        super.updateProgress(address, mBytes, totalBytes);
    }

    @Override
    public void reportFailure(final String tag) {
        status = TableStatusCodes.FAILED;
        manager.setStatus(url, status, "");
        super.reportFailure(tag);
    }

    @Override
    public void reportStatus(int code, String message) {
        // Only the field changes here; the manager is not told.
        status = TableStatusCodes.ERROR;
        super.reportStatus(code, message);
    }

    @Override
    public void reportResult(String url, int code, String message, boolean retry) {
        status = TableStatusCodes.ERROR;
        // The code is folded into the text, so 403 with "Denied" becomes "403: Denied" for both
        // the manager and the parent.
        message = code + ": " + message;
        manager.setStatus(this.url, status, message);
        super.reportResult(url, code, message, retry);
    }

    @Override
    public void reportMessage(final String message, final String h5InfoKey) {
        status = TableStatusCodes.SUCCESS;
        manager.setStatus(url, status, "");
        super.reportMessage(message, h5InfoKey);
        // The config summary goes both to the general log and to the task log, the latter with a
        // null status.
        final String summary = H5ConfigProvider.getInstance().buildConfigText();
        Log.infoCaller(summary, new Object[0]);
        new TaskLogger().logWithTag(url, handler, null, summary);
        // The lookup uses the first argument, not this.url; if nothing matches, the key is dropped
        // and onUploaded is not called.
        final TaskH5 h5 = manager.findTask(message);
        if (h5 == null) {
            return;
        }
        h5.setH5InfoKey(h5InfoKey);
        TaskH5Dao.getInstance().existsDefault(h5);
        manager.onUploaded(url);
    }
}
