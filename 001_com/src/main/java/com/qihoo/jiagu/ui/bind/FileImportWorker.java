/*
 * Imports chosen files for an IosTaskPanel off the Swing event thread. Each file is keyed by its
 * MD5 in the panel's shared pendingFiles map, then every entry becomes a task and is removed.
 * done() then calls finishAdding on the event thread.
 */
package com.qihoo.jiagu.ui.bind;

import com.qihoo.jiagu.util.MapUtil;
import com.qihoo.jiagu.util.Md5Util;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FileImportWorker extends javax.swing.SwingWorker<Void, Void> {
    final List files;
    final IosTaskPanel panel;

    FileImportWorker(IosTaskPanel panel, List files) {
        this.panel = panel;
        this.files = files;
    }

    @Override
    protected Void doInBackground() {
        for (Object obj : files) {
            File file = (File) obj;
            String fileMd5 = Md5Util.getFileMd5(file.getPath());
            // Files with identical content share an MD5, so only the first path seen for that
            // content is kept.
            if (!panel.pendingFiles.containsKey(fileMd5)) {
                panel.pendingFiles.put(fileMd5, file);
            }
        }
        if (!MapUtil.isMapEmpty(panel.pendingFiles)) {
            // Type 0 is below 1, so addTaskWithMd5 re-runs checkPrerequisites for every entry.
            int type = 0;
            Iterator entryIter = panel.pendingFiles.entrySet().iterator();
            Iterator iterator = entryIter;
            while (entryIter.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                panel.addTaskWithMd5((File) entry.getValue(), type, (String) entry.getKey());
                entryIter = iterator;
                // Removing each entry after its task is added leaves pendingFiles empty for the
                // next import.
                entryIter.remove();
            }
        }
        return null;
    }

    @Override
    protected void done() {
        panel.finishAdding();
    }
}
