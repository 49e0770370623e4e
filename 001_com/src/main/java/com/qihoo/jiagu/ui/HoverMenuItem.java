/*
 * A menu item that paints its own flat gray background: white normally, gray 246 under the pointer
 * and gray 238 while pressed. The superclass then draws text and icon on top.
 */
package com.qihoo.jiagu.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class HoverMenuItem
extends JMenuItem {
    private static final long serialVersionUID = 1L;

    private void initAppearance() {
        this.setOpaque((2 & 5) != 0);
        int background = 120;
        this.setForeground(new Color(background, background, background));
    }

    public HoverMenuItem() {
        this.initAppearance();
    }

    public HoverMenuItem(String text, Icon icon) {
        super(text, icon);
        this.initAppearance();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing on a copy and disposing it leaves the caller's Graphics color untouched for
        // super.paintComponent.
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setColor(Color.WHITE);
        if (this.getModel().isRollover()) {
            int lightHighlight = 246;
            g2d.setColor(new Color(lightHighlight, lightHighlight, lightHighlight));
        }
        // Checked after rollover, so the pressed shade wins when both states hold.
        if (this.getModel().isPressed()) {
            int darkHighlight = 238;
            g2d.setColor(new Color(darkHighlight, darkHighlight, darkHighlight));
        }
        int background = 0;
        g2d.fillRect(background, background, this.getWidth(), this.getHeight());
        g2d.dispose();
        super.paintComponent(g);
    }
}
