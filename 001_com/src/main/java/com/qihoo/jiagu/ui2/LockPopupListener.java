/*
 * Unlocks the FloatingFrame lock button whenever its popup menu closes or is cancelled. Showing
 * the menu changes nothing.
 */
package com.qihoo.jiagu.ui2;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class LockPopupListener implements PopupMenuListener {
  final FloatingFrame outer;
  
  LockPopupListener(FloatingFrame outer) {
    this.outer = outer;
  }
  
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
  
  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    this.outer.lockButton.setLocked(false);
  }
  
  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
    this.outer.lockButton.setLocked(false);
  }
}
