/*
 * Moves the FloatingFrame with the mouse while its dragging flag is set, keeping its current width
 * and height.
 */
package com.qihoo.jiagu.ui2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DialogDragListener extends MouseMotionAdapter {
  final FloatingFrame outer;
  
  DialogDragListener(FloatingFrame outer) {
    this.outer = outer;
  }
  
  @Override
  public void mouseDragged(MouseEvent event) {
    // The offset comes from the static FloatingFrame.dragOffset that DialogPressListener records
    // at press time.
    if (this.outer.dragging)
          this.outer.setBounds(
        event.getXOnScreen() - FloatingFrame.dragOffset.x,
        event.getYOnScreen() - FloatingFrame.dragOffset.y,
        this.outer.getWidth(),
        this.outer.getHeight()
      ); 
  }
}
