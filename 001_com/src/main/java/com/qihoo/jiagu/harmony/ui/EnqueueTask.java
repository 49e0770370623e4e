/*
 * Hashes each chosen file on a background thread and keeps one file per MD5 value in the panel's
 * shared pendingFiles map. It then passes every pending entry to the panel's addTaskWithMd5 and
 * removes it, so the map ends up empty. After the background work, done() runs on the Swing event
 * thread and calls the panel's finishAdding.
 */
package com.qihoo.jiagu.harmony.ui;

import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.MapUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

/**
 * 文件MD5计算和任务管理的SwingWorker
 * 负责在后台线程中计算文件MD5值，并将文件和MD5值加入队列
 */
class EnqueueTask extends SwingWorker<Void, Void> {

    final  TaskHarmonyPanel panel;
    final  List files;

    EnqueueTask(TaskHarmonyPanel panel, List files){
        this.panel = panel;
        this.files = files;
    }
    @Override
    protected Void doInBackground() {
        // 后台计算MD5值
        for (Object obj : files) {
            File file = (File) obj; // 转换文件对象

            // 计算文件MD5值
            String fileMd5Value = Md5Util.getFileMd5(file.getPath());

            // 检查是否已存在此MD5的文件记录
            if (!panel.pendingFiles.containsKey(fileMd5Value)) {
                // A later file whose MD5 is already a key is dropped, so identical content is
                // queued once; for example, two copies of one package give a single task.
                panel.pendingFiles.put(fileMd5Value, file);
            }
        }

        // 如果存在待处理文件，将其添加到任务队列
        if(!MapUtil.isMapEmpty(panel.pendingFiles)){
            Iterator it = panel.pendingFiles.entrySet().iterator();
            // Because priority stays 0, every addTaskWithMd5 call takes the priority < 1 branch
            // and repeats the panel's prerequisite check for that entry.
            int priority = 0;
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                panel.addTaskWithMd5((File) entry.getValue(), priority, (String) entry.getKey());
                it.remove();
            }
        }
        return null;
    }

    @Override
    protected void done() {
        panel.finishAdding();
    }
}
