package com.qihoo.jiagu.ui.filedrop;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class BasePanel$5 extends KeyAdapter {
   final BasePanel panel;

   BasePanel$5(BasePanel panel) {
      this.panel = panel;
   }

   public void keyReleased(KeyEvent e) {
      // Delete, numpad decimal or backspace
      if (e.getKeyCode() == 127 || e.getKeyCode() == 110 || e.getKeyCode() == 8) {
         this.panel.retryTask();
      }

   }
}
