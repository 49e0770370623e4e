/*
 * Moves the ConfigFrame with the mouse while ConfigFrame.dragging is set.
 */
package com.qihoo.jiagu.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class FrameDragListener extends MouseMotionAdapter {
  final ConfigFrame frame;
  
  FrameDragListener(ConfigFrame mainFrame) {
    this.frame = mainFrame;
  }
  
  @Override
  public void mouseDragged(MouseEvent ev) {
    // The new top-left corner is the cursor's screen position minus the offset stored at press
    // time; the size is pinned to 380 by 552.
    if (ConfigFrame.dragging)
      this.frame.setBounds(ev
          .getXOnScreen() - (ConfigFrame.dragOffset).x, ev
          .getYOnScreen() - (ConfigFrame.dragOffset).y, 

          380, 

          552);
  }
}
