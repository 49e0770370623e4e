/*
 * Hashes each chosen file on a background thread and keys it by MD5 in the panel's shared
 * pendingFiles map, so a file whose content is already pending is skipped. It then drains that map
 * into the panel as tasks and, back on the event thread, tells the panel adding has finished.
 */
package com.qihoo.jiagu.ui.apk.task;

import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.MapUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

/**
 * 后台加载文件器
 */
class ApkFileLoader extends SwingWorker<Void, Void> {
    final List files;
    final TaskApkPanel panel;

    ApkFileLoader(TaskApkPanel panel, List files) {
        this.files = files;
        this.panel = panel;
    }

    @Override
    protected Void doInBackground() {
        for (Object f : files) {
            File file = (File) f;
            String md5 = Md5Util.getFileMd5(file.getPath());
            if (!panel.pendingFiles.containsKey(md5)) {
                panel.pendingFiles.put(md5, file);
            }
        }
        if (!MapUtil.isMapEmpty(panel.pendingFiles)) {
            int packageId = 0;
            Iterator iterator = panel.pendingFiles.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                panel.addTaskWithMd5((File) entry.getValue(), packageId, (String) entry.getKey());
                // Removing each entry after queuing it leaves pendingFiles empty for the next
                // batch.
                iterator.remove();
            }
        }
        return null;
    }

    @Override
    protected void done() {
        panel.finishAdding();
    }
}
