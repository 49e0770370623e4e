/*
 * Starts and stops dragging of a FloatingFrame, doing nothing while the frame is locked.
 */
package com.qihoo.jiagu.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogPressListener extends MouseAdapter {
  final FloatingFrame outer;
  
  DialogPressListener(FloatingFrame outer) {
    this.outer = outer;
  }
  
  @Override
  public void mousePressed(MouseEvent e) {
    if (!this.outer.locked) {
      FloatingFrame.dragOffset.x = e.getX();
      FloatingFrame.dragOffset.y = e.getY();
      this.outer.dragging = true;
    } 
  }
  
  @Override
  public void mouseReleased(MouseEvent e) {
    if (!this.outer.locked) {
      // Release flips dragging instead of clearing it, so after a press set it to true, release
      // makes it false.
      this.outer.dragging = !this.outer.dragging;
    }
  }
}
