package com.qihoo.jiagu.ui2;

import com.qihoo.jiagu.CmdMainEvent;
import com.qihoo.jiagu.util.ReportUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitWindowListener extends WindowAdapter {
  final MainFrame frame;
  
  ExitWindowListener(MainFrame mainFrame) {
    this.frame = mainFrame;
  }
  
  @Override
  public void windowClosing(WindowEvent e) {
    ReportUtil.report(CmdMainEvent.EXIT);
    super.windowClosing(e);
    synchronized (MainFrame.LOCK) {
      MainFrame.launchResult.set(0);
      MainFrame.LOCK.notify();
    } 
  }
}
