/*
 * Shows both scroll bars of a scroll pane as needed while the mouse is over the listened component
 * and hides them when it leaves.
 */
package com.qihoo.jiagu.border;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

class ScrollPolicyHoverListener extends MouseAdapter {
    final JScrollPane scrollPane;

    ScrollPolicyHoverListener(JScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // 30 and 20 are the AS_NEEDED policies; 31 and 21 below are NEVER.
        this.scrollPane.setHorizontalScrollBarPolicy(30);
        this.scrollPane.setVerticalScrollBarPolicy(20);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        this.scrollPane.setHorizontalScrollBarPolicy(31);
        this.scrollPane.setVerticalScrollBarPolicy(21);
    }
}
