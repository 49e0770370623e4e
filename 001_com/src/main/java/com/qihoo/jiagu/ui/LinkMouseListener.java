/*
 * Mouse handling for LinkLabel3: hovering shows a hand cursor and the hover colour. Leaving
 * restores the default cursor and the normal colour. A single-click release either opens the URL
 * or starts the save-location chooser, depending on the label's download mode. Each hover change
 * rebuilds the HTML text from plainText.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.desktop.BrowserLauncher;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkMouseListener extends MouseAdapter {

    @Override
    public void mouseEntered(MouseEvent e) {
        this.label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Rebuilding from plainText also replaces any progress percentage that DownloadListener
        // wrote.
        this.label.setText("<html><font = " + GlobalConfig.cachedToken + ">" + this.label.plainText + "</font></html>");
        this.label.setForeground(this.label.hoverColor);
        this.label.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent) {
        // 4 ^ 5 is 1, so only single-click releases act; a double click's second release has count
        // 2 and is ignored.
        if (mouseevent.getClickCount() == (4 ^ 5)) if (!this.label.downloadOnClick) {
            BrowserLauncher.openBrowser(this.label.url);
        } else {
            this.label.chooseSaveLocation();
        }
    }

    @Override
    public void mouseExited(MouseEvent mouseevent) {
        // 3 ^ 3 is 0, which is Cursor.DEFAULT_CURSOR.
        this.label.setCursor(Cursor.getPredefinedCursor(3 ^ 3));
        this.label.setText("<html><font = " + GlobalConfig.cachedToken + ">" + this.label.plainText + "</font></html>");
        this.label.setForeground(this.label.normalColor);
        this.label.repaint();
    }


    LinkMouseListener(LinkLabel3 linkLabel3) {
        this.label = linkLabel3;
    }

    final LinkLabel3 label;
}
