package com.qihoo.jiagu.ui.sign;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AabPanel$1 extends KeyAdapter {
    private final AabPanel panel;

    AabPanel$1(AabPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        this.panel.bindEscapeKey();
    }
}
