package com.qihoo.jiagu.ui.filedrop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class BasePanel$4 extends MouseAdapter {
   final BasePanel panel;

   BasePanel$4(BasePanel panel) {
      this.panel = panel;
   }

   public void mouseReleased(MouseEvent e) {
      int view = this.panel.table.rowAtPoint(e.getPoint());
      if (view < 0) {
         this.panel.table.clearSelection();
      } else {
         switch(e.getButton()) {
         case 3:
            if (!e.isControlDown() && !e.isShiftDown()) {
               this.panel.selectRow(view);
               this.panel.popupMenu.show(e.getComponent(), e.getX(), e.getY());
               return;
            }
            // with a modifier held, fall through to the double-click check
         case 2:
         default:
            if (e.getClickCount() == 2) {
               this.panel.showTaskInfo();
            }

            return;
         }
      }
   }
}
