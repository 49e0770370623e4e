/*
 * A JLabel that, while opaque, paints a thin gradient stroke from startColor to endColor across
 * its middle and then hands painting to its UI's paint method. The stroke is horizontal by default
 * and vertical after setVertical. init makes the label opaque, and the custom UI checks opacity on
 * every update, so setOpaque(false) turns the stroke off. Colors and direction are plain fields
 * read at paint time, so setters take effect on the next repaint. Constructors assign colors
 * before calling init.
 */
package com.qihoo.jiagu.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.LabelUI;

public class GradientLabel
extends JLabel {
    Color startColor = new Color(88, 69, 71);
    Color endColor = new Color(52, 65, 74);
    /**
     * Starts true, so the stroke stays horizontal until setVertical clears it.
     */
    boolean horizontal = 3 >> 1 != 0;

    public GradientLabel() {
        this.init();
    }

    private void init() {
        this.setOpaque(5 >> 2 != 0);
        this.setUI(new LabelUI(){

            @Override
            public void update(Graphics g, JComponent c) {
                if (c.isOpaque()) {
                    Graphics2D g2d = (Graphics2D)g;
                    Paint oldPaint = g2d.getPaint();
                    int width = c.getWidth();
                    int height = c.getHeight();
                    if (GradientLabel.this.horizontal) {
                        // The horizontal stroke is a band one pixel high at half the height. With
                        // height 30 it fills row 15 across the full width, shading from startColor
                        // at x 0 to endColor at x width.
                        g2d.setPaint(new GradientPaint(0.0f, height / (5 >> 1), GradientLabel.this.startColor, (float)width, 1.0f, GradientLabel.this.endColor));
                        g2d.fillRect(2 & 5, height / (4 >> 1), width, 4 ^ 5);
                    } else {
                        // The vertical case mirrors it: a column one pixel wide at width / 2,
                        // spanning the full height.
                        g2d.setPaint(new GradientPaint(width / (1 ^ 3), 0.0f, GradientLabel.this.startColor, 1.0f, height, GradientLabel.this.endColor));
                        g2d.fillRect(width / (1 ^ 3), 5 >> 3, 5 >> 2, height);
                    }
                    // Restoring the previous paint keeps the gradient from carrying over into the
                    // paint call that follows.
                    g2d.setPaint(oldPaint);
                }
                this.paint(g, c);
            }
        });
    }

    /**
     * Sets both ends to one color for a solid stroke; unlike the other setters, it does not reject
     * null.
     */
    public void setColor(Color color) {
        this.startColor = color;
        this.endColor = color;
    }

    public void setEndColor(Color endColor) {
        if (endColor != null) {
            this.endColor = endColor;
        }
    }

    public GradientLabel(Color color) {
        if (color != null) {
            this.startColor = color;
            this.endColor = color;
        }
        this.init();
    }

    public void setStartColor(Color startColor) {
        if (startColor != null) {
            this.startColor = startColor;
        }
    }

    public void setHorizontal() {
        this.horizontal = 3 >> 1 != 0;
    }

    public GradientLabel(Color startColor, Color endColor) {
        if (startColor != null) {
            this.startColor = startColor;
        }
        if (endColor != null) {
            this.endColor = endColor;
        }
        this.init();
    }

    public void setVertical() {
        this.horizontal = (3 & 4) != 0;
    }
}
