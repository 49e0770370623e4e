/*
 * Forwards certain key releases from the asset table to the owning AssetsPanel's
 * removeSelectedAsset, which only shows a message when no row is selected.
 */
package com.qihoo.jiagu.ui.base;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DeleteKeyHandler extends KeyAdapter {

    final AssetsPanel panel;

    @Override
    public void keyReleased(KeyEvent event) {
        // delete, decimal and backspace keys remove the selected row
        if ((event.getKeyCode() == (0x7f & 0x7f)) ||
                (event.getKeyCode() == (0x7f & 0x6e)) ||
                (event.getKeyCode() == (0x4a & 0x3d))) {
            panel.removeSelectedAsset();
        }
    }

    DeleteKeyHandler(AssetsPanel panel) {
        super();
        this.panel = panel;
    }
}
