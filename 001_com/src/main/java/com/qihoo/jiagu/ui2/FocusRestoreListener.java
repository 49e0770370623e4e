package com.qihoo.jiagu.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusRestoreListener extends WindowAdapter {
  final FloatingFrame outer;
  
  FocusRestoreListener(FloatingFrame outer) {
    this.outer = outer;
  }
  
  // Restores the normal state on focus unless the frame is maximized.
  @Override
  public void windowGainedFocus(WindowEvent e) {
    if (this.outer.getExtendedState() != 6) {
      this.outer.setExtendedState(0);
    }
  }
}
