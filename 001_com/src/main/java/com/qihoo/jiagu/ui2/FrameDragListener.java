package com.qihoo.jiagu.ui2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class FrameDragListener extends MouseMotionAdapter {
  final MainFrame frame;
  
  FrameDragListener(MainFrame mainFrame) {
    this.frame = mainFrame;
  }
  
  @Override
  public void mouseDragged(MouseEvent ev) {
    if (MainFrame.dragging)
      this.frame.setBounds(ev
          .getXOnScreen() - (MainFrame.dragOffset).x, ev
          .getYOnScreen() - (MainFrame.dragOffset).y, 

          380, 

          552);
  }
}
