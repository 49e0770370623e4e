/*
 * Changes a button's background as the mouse enters, presses, clicks and leaves it, using four
 * colors fixed at construction.
 */
package com.qihoo.jiagu.border;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ButtonColorHoverListener extends MouseAdapter {
    final JButton button;
    final Color clickedColor;
    final Color pressedColor;
    final Color hoverColor;
    final Color normalColor;

    ButtonColorHoverListener(JButton button, Color clickedColor, Color pressedColor, Color hoverColor, Color normalColor) {
        this.button = button;
        this.clickedColor = clickedColor;
        this.pressedColor = pressedColor;
        this.hoverColor = hoverColor;
        this.normalColor = normalColor;
    }

    /**
     * AWT delivers clicked after pressed and released, so after a click the clicked color replaces
     * the pressed one until the pointer leaves.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        this.button.setBackground(this.clickedColor);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        this.button.setBackground(this.hoverColor);
    }

    /**
     * Leaving restores the normal color whatever state came before.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        this.button.setBackground(this.normalColor);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        this.button.setBackground(this.pressedColor);
    }
}
