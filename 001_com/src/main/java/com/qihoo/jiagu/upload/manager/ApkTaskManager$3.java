package com.qihoo.jiagu.upload.manager;

import com.app.migration.loader.ApkStatusCodes;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.channel.KeyValue;
import com.qihoo.jiagu.channel.TaskResult;
import com.qihoo.jiagu.db.dao2.LogApkService;
import com.qihoo.jiagu.db.dao2.MulApkDao;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.ArrayList;

class ApkTaskManager$3 extends KeyValue {

    final ApkTaskManager manager;

    public ApkTaskManager$3(ApkTaskManager manager, String key, String value) {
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
