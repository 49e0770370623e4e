package com.qihoo.jiagu.ui.filedrop;

import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.download.base.VipGate;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ReportUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;

class BasePanel$1 extends DropTargetAdapter {
   final BasePanel panel;

   BasePanel$1(BasePanel panel) {
      this.panel = panel;
   }

   public void drop(DropTargetDropEvent dtde) {
      try {
         if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable transferable = dtde.getTransferable();
            List files = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
            if (!ListUtils.allNull(files)) {
               VipGate vipGate = new VipGate();
               if (vipGate.verifyPlanAccess(this.panel.mainFrame, this.panel.productType)) {
                  switch(this.panel.productType) {
                  case APK:
                     ReportUtil.report(AppReportEvent.APK_FILES_DROPPED);
                     break;
                  case AAB:
                     ReportUtil.report(AppReportEvent.AAB_FILES_DROPPED);
                     break;
                  default:
                     break;
                  }

                  (new BasePanel$1$1(this, files)).execute();
               }
            }

            dtde.dropComplete(true);
         } else {
            dtde.rejectDrop();
         }
      } catch (Exception e) {
         Log.exception(e, "设置应用加固拖拽手势失败：");
      }

      this.panel.pendingFiles.clear();
   }
}
