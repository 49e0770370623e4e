/*
 * Runs in the background over the chosen files. Each file is hashed and added to the panel's
 * shared pendingFiles map unless its hash is already there. Every pending entry is then passed to
 * addTaskWithMd5 and removed. When the pass ends, done calls finishAdding on the Swing event
 * thread.
 */
package com.qihoo.jiagu.harmony.ui;

import com.qihoo.jiagu.util.MapUtil;
import com.qihoo.jiagu.util.Md5Util;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

class HarmonyFileScanWorker extends SwingWorker<Void, Void> {
    final HarmonyTaskPanel panel;
    final List files;

    // Collects the dropped files by MD5, then queues and removes each pending entry
    @Override
    protected Void doInBackground() {
        for (File file : (List<File>) files) {
            String md5 = Md5Util.getFileMd5(file.getPath());
            // Files with the same MD5 collapse to the first one seen, and an entry left pending
            // from an earlier pass is kept.
            if (!panel.pendingFiles.containsKey(md5)) {
                panel.pendingFiles.put(md5, file);
            }
        }
        if (!MapUtil.isMapEmpty(panel.pendingFiles)) {
            // attempt stays 0, so addTaskWithMd5 runs checkPrerequisites for every file and
            // enqueues each one with the first-attempt flag set.
            int attempt = 0;
            Iterator iterator = panel.pendingFiles.entrySet().iterator();
            // iterator and it2 refer to the same object, so remove drops the entry that next just
            // returned and the map empties as the loop runs.
            Iterator it2 = iterator;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                panel.addTaskWithMd5((File) entry.getValue(), attempt, (String) entry.getKey());
                iterator = it2;
                iterator.remove();
            }
        }
        return null;
    }

    @Override
    protected void done() {
        panel.finishAdding();
    }

    HarmonyFileScanWorker(HarmonyTaskPanel panel, List list) {
        this.panel = panel;
        this.files = list;
    }
}
