/*
 * Mouse listener that switches an unselected IconToggleButton's text color to hoverColor while the
 * pointer is over it and back to normalColor when it leaves, never touching a selected button.
 */
package com.qihoo.jiagu.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverMouseListener extends MouseAdapter {
    final IconToggleButton button;

    HoverMouseListener(IconToggleButton button) {
        this.button = button;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (!button.isSelected()) {
            button.setForeground(IconToggleButton.hoverColor);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (!button.isSelected()) {
            button.setForeground(IconToggleButton.normalColor);
        }
    }
}
