package com.qihoo.jiagu.ui.filedrop;

import com.qihoo.jiagu.util.MapUtil;
import com.qihoo.jiagu.util.Md5Util;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.SwingWorker;

class BasePanel$1$1 extends SwingWorker<Void, Void> {
   final BasePanel$1 dropListener;
   final List files;

   BasePanel$1$1(BasePanel$1 dropListener, List files) {
      this.dropListener = dropListener;
      this.files = files;
   }

   @Override
   protected Void doInBackground() {
      Iterator i = this.files.iterator();

      // Collect the dropped files keyed by their MD5, skipping duplicates
      while(i.hasNext()) {
         File file = (File)i.next();
         String md5 = Md5Util.getFileMd5(file.getPath());
         if (!this.dropListener.panel.pendingFiles.containsKey(md5)) {
            this.dropListener.panel.pendingFiles.put(md5, file);
         }
      }

      if (!MapUtil.isMapEmpty(this.dropListener.panel.pendingFiles)) {
         Set<Entry<String, File>> entries = this.dropListener.panel.pendingFiles.entrySet();
         Iterator<Entry<String, File>> iterator = entries.iterator();

         while(iterator.hasNext()) {
            Entry<String, File> entry = (Entry)iterator.next();
            File file = (File)entry.getValue();
            this.dropListener.panel.addTaskWithMd5(file, 0, (String)entry.getKey());
            iterator.remove();
         }
      }

      return null;
   }
}
