/*
 * Disposes an ImagePromptDialog when Escape is released; ImagePromptDialog adds this listener to
 * itself in its constructor.
 */
package com.qihoo.jiagu.ui2.image;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeKeyListener extends KeyAdapter {

    final ImagePromptDialog dialog;

    EscapeKeyListener(ImagePromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    }
}
