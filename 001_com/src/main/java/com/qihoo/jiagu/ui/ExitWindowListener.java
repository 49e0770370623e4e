/*
 * When the ConfigFrame window is closing, records the exit event and wakes a thread waiting on
 * ConfigFrame.LOCK.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.CmdMainEvent;
import com.qihoo.jiagu.util.ReportUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitWindowListener extends WindowAdapter {
  final ConfigFrame frame;
  
  ExitWindowListener(ConfigFrame mainFrame) {
    this.frame = mainFrame;
  }
  
  @Override
  public void windowClosing(WindowEvent e) {
    ReportUtil.report(CmdMainEvent.EXIT);
    super.windowClosing(e);
    // launchResult is set to 0 inside the lock before notify, so the woken thread sees the value;
    // notify wakes only one waiter.
    synchronized (ConfigFrame.LOCK) {
      ConfigFrame.launchResult.set(0);
      ConfigFrame.LOCK.notify();
    } 
  }
}
