/*
 * Relays the callbacks of one upload to the IosTaskManager, storing TableStatusCodes values in the
 * inherited status field before calling the parent. Failures, progress, errors and success are
 * pushed to manager.setStatus, while reportStatus only changes the field. Errors carry "code:
 * message", and no retry is started here. On success the returned key is written onto the TaskIos
 * the manager finds for the reported address. That record is passed to TaskIosDao and the manager
 * is told the upload is done.
 */
package com.qihoo.jiagu.upload.task;

import com.qihoo.jiagu.config.IosConfigHandler;
import com.qihoo.jiagu.db.dao2.TaskIosDao;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.ui.table.TableStatusCodes;
import com.qihoo.jiagu.util.Log;

class IosUploadListener extends TransferReporter {
    final IosTaskManager manager;

    public IosUploadListener(final IosTaskManager manager, final String url) {
        super(url, manager.progress);
        this.manager = manager;
    }

    @Override
    public void reportFailure(final String tag) {
        status = TableStatusCodes.FAILED;
        manager.setStatus(url, status, "");
        super.reportFailure(tag);
    }

    @Override
    public void updateProgress(final String address, final long mBytes, final long totalBytes) {
        status = TableStatusCodes.PROGRESS;
        manager.setStatus(url, status, percent + "%");
        super.updateProgress(address, mBytes, totalBytes);
    }

    @Override
    public void reportResult(String tag, int errorCode, String message, boolean retry) {
        status = TableStatusCodes.ERROR;
        message = errorCode + ": " + message;
        manager.setStatus(url, status, message);
        // The retry flag is only forwarded; no new upload is requested from the manager.
        super.reportResult(tag, errorCode, message, retry);
    }

    @Override
    public void reportStatus(final int code, final String message) {
        // Only the field changes here; the manager is not told.
        status = TableStatusCodes.ERROR;
        super.reportStatus(code, message);
    }

    @Override
    public void reportMessage(final String address, final String iosInfoKey) {
        status = TableStatusCodes.SUCCESS;
        manager.setStatus(url, status, "");
        super.reportMessage(address, iosInfoKey);
        // The config text goes both to the general log and to the task log, the latter with a null
        // status.
        final String configInfo = IosConfigHandler.getInstance().buildConfigText();
        Log.infoCaller(configInfo, new Object[0]);
        new TaskLogger().logWithTag(url, handler, null, configInfo);
        // The lookup uses the address argument, not this.url; if nothing matches, the key is
        // dropped and onUploaded is not called.
        final TaskIos ios = manager.findTask(address);
        if (ios == null) {
            return;
        }
        ios.setIosInfoKey(iosInfoKey);
        TaskIosDao.getInstance().exists(ios);
        manager.onUploaded(url);
    }

}
