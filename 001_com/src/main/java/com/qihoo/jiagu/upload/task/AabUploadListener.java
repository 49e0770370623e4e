/*
 * Relays the callbacks of one upload to the AabTaskManager, storing an ApkStatusCodes value in the
 * inherited status field before each call to the parent. Progress, errors and success are pushed
 * to manager.setStatus, while reportStatus only changes the field. A retryable error hands the url
 * back to the manager for another upload. On success the returned key is written onto the task the
 * manager finds for the reported address. That task is then passed to AabTaskService and the
 * manager is told the upload is done.
 */
package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.config.AabConfigHandler;
import com.qihoo.jiagu.db.dao2.AabTaskService;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.util.Log;

class AabUploadListener extends TransferReporter {
    final AabTaskManager manager;

    public AabUploadListener(final AabTaskManager manager, final String url, final String absolutePath) {
        super(url, absolutePath, manager.progress);
        this.manager = manager;
    }
    @Override
    public void updateProgress(final String address, final long mBytes, final long totalBytes) {
        status = ApkStatusCodes.PROGRESS;
        manager.setStatus(url, status, percent + "%");
        super.updateProgress(address, mBytes, totalBytes);
    }

    @Override
    public void reportStatus(int code, String message) {
        // Only the field changes here; the manager is not told, so its view moves only through the
        // other callbacks.
        status = ApkStatusCodes.ERROR;
        super.reportStatus(code, message);
    }

    @Override
    public void reportResult(String tag, int errorCode, String message, boolean retry) {
        status = ApkStatusCodes.ERROR;
        // Code and message are joined as "code: message" before the manager and the parent see
        // them.
        message = errorCode + ": " + message;
        manager.setStatus(url, status, message);
        super.reportResult(tag, errorCode, message, retry);
        // The masked constant equals 200
        if (errorCode == (0x11c9 & 0x6efe)) {
            Log.error("" + message);
        }
        // Without retry the status stays at ERROR and no new upload starts.
        if (!retry) {
            return;
        }
        status = ApkStatusCodes.PROGRESS;
        manager.setStatus(url, status, "使用代理重试上传");
        new TaskLogger().logWithTag(url, handler, status, "使用代理重试上传");
        manager.retryUpload(url);
    }

    @Override
    public void reportMessage(final String address, final String aabInfoKey) {
        status = ApkStatusCodes.SUCCESS;
        manager.setStatus(url, status, "");
        super.reportMessage(address, aabInfoKey);
        // The config summary goes both to the general log and to the task log, the latter with a
        // null status.
        final String summary = AabConfigHandler.getInstance().buildConfigText();
        Log.infoCaller(summary, new Object[0]);
        new TaskLogger().logWithTag(url, handler, null, summary);
        // The lookup uses the address argument, not this.url; if nothing matches, the key is
        // dropped and onUploaded is not called.
        final TaskAab aab = manager.findTask(address);
        if (aab == null) {
            return;
        }
        aab.setAabInfoKey(aabInfoKey);
        AabTaskService.getInstance().exists(aab);
        // onUploaded runs only after the key is set and the task has been passed to
        // AabTaskService.
        manager.onUploaded(url);
    }

    @Override
    public void reportFailure(final String tag) {
        status = ApkStatusCodes.FAILED;
        manager.setStatus(url, status, "");
        super.reportFailure(tag);
    }
}
