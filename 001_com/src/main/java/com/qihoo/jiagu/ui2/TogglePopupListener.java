/*
 * Ties the FloatingFrame toggle button to its popup menu. The button is selected and locked while
 * the menu is visible, then deselected and unlocked when it hides or is cancelled.
 */
package com.qihoo.jiagu.ui2;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class TogglePopupListener implements PopupMenuListener {
  final FloatingFrame outer;
  
  TogglePopupListener(FloatingFrame outer) {
    this.outer = outer;
  }
  
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    // Both setters run before the menu appears, so the button already looks pressed when the menu
    // is shown.
    this.outer.toggleButton.setSelected(true);
    this.outer.toggleButton.setLocked(true);
  }
  
  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    this.outer.toggleButton.setSelected(false);
    this.outer.toggleButton.setLocked(false);
  }
  
  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
    this.outer.toggleButton.setSelected(false);
    this.outer.toggleButton.setLocked(false);
  }
}
