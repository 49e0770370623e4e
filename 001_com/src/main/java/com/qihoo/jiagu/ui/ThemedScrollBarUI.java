/*
 * A scroll-bar UI with a flat track, a rounded thumb inset within a track-colored box, and no
 * visible arrow buttons. Both button factories return the same zero-sized button, which
 * installComponents hides, so the bar shows only track and thumb. The preferred size is a square
 * of buttonSize, 11 by default, in both orientations. Colors and size come from the no-argument
 * constructor, which the other constructors call before overriding one value.
 */
package com.qihoo.jiagu.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class ThemedScrollBarUI extends BasicScrollBarUI {
    private final Color thumbColor;
    private Color trackColor;
    private int buttonSize;
    private JButton arrowButton;

    @Override
    protected JButton createDecreaseButton(int orientation) {
        // Both factories ignore the direction and return the one shared button, so incrButton and
        // decrButton end up as the same object.
        return this.arrowButton;
    }

    @Override
    public void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        super.paintThumb(g, c, thumbBounds);
        int width = thumbBounds.width;
        int height = thumbBounds.height;
        g.translate(thumbBounds.x, thumbBounds.y);
        Graphics2D graphics2D = (Graphics2D)g;
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setColor(this.trackColor);
        // Filling the thumb box with the track color first lets the rounded corners blend into the
        // track.
        graphics2D.fillRect(5 >> 3, 3 >> 2, width, height);
        graphics2D.setPaint(this.thumbColor);
        // Vertical bars (orientation 1) inset the thumb 2 pixels on each side. A thumb 11 wide is
        // drawn 7 wide from x 2, with corner arcs 20 by 8.
        if (this.scrollbar.getOrientation() == (3 & 5)) {
            graphics2D.fillRoundRect(1 ^ 3, 5 >> 3, width - (-(-4)), height, 61 & 86, 93 & 42);
        }
        // Horizontal bars (orientation 0) apply the same 2-pixel inset vertically, with arcs 8 by
        // 20.
        if (this.scrollbar.getOrientation() == 0) {
            graphics2D.fillRoundRect(3 & 4, 5 >> 1, width, height - (-(-4)), 8 & 127, 87 & 60);
        }
    }

    public ThemedScrollBarUI() {
        this.thumbColor = new Color(198, 199, 199);
        this.trackColor = new Color(249, 250, 252);
        // Evaluates to 11, the default preferred width and height.
        this.buttonSize = 47 & 91;
        this.arrowButton = new JButton();
        this.arrowButton.setPreferredSize(new Dimension(2 & 5, 2 & 5));
    }

    public ThemedScrollBarUI(Color trackColor) {
        this();
        this.trackColor = trackColor;
    }

    public ThemedScrollBarUI(int buttonSize) {
        this();
        this.buttonSize = buttonSize;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return new Dimension(this.buttonSize, this.buttonSize);
    }

    @Override
    protected void installComponents() {
        switch (this.scrollbar.getOrientation()) {
            case 1: {
                this.incrButton = this.createIncreaseButton(5);
                this.decrButton = this.createDecreaseButton(5 >> 2);
                break;
            }
            case 0: {
                if (this.scrollbar.getComponentOrientation().isLeftToRight()) {
                    this.incrButton = this.createIncreaseButton(3);
                    this.decrButton = this.createDecreaseButton(39 & 95);
                    break;
                }
                this.incrButton = this.createIncreaseButton(15 & 119);
                this.decrButton = this.createDecreaseButton(3);
                break;
            }
        }
        // The arrow buttons are installed but kept hidden.
        this.incrButton.setVisible(false);
        this.decrButton.setVisible(false);
        this.scrollbar.add(this.incrButton);
        this.scrollbar.add(this.decrButton);
        this.scrollbar.setEnabled(this.scrollbar.isEnabled());
    }

    @Override
    public void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(this.trackColor);
        g2d.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return this.arrowButton;
    }
}
