package com.qihoo.jiagu.channel.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ChannelInfoPanel$4 extends KeyAdapter {

    final ChannelInfoPanel owner;

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE ||
                e.getKeyCode() == KeyEvent.VK_DECIMAL ||
                e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            owner.refreshTable();
        }
    }

    ChannelInfoPanel$4(ChannelInfoPanel owner) {
        this.owner = owner;
    }

}
