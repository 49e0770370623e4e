package com.qihoo.jiagu.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Button painted as a rounded rectangle with its own colours for rollover, pressed and disabled states.
 */
public class RoundButton extends JButton {
    private static final int DEFAULT_ARC = 10;

    private int arcSize = DEFAULT_ARC;
    private Color rolloverBackground;
    private Color pressedBackground;
    private Color disabledBackground;
    private Color disabledColor;
    private Color borderColor;

    public RoundButton() {
        this("");
    }

    public RoundButton(String text) {
        super(text);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        setRolloverEnabled(true);
    }

    public void setArcSize(int arcSize) {
        this.arcSize = arcSize;
        repaint();
    }

    public void resetArcSize() {
        setArcSize(DEFAULT_ARC);
    }

    public void setRolloverBackground(Color color) {
        this.rolloverBackground = color;
        repaint();
    }

    public void setPressedBackground(Color color) {
        this.pressedBackground = color;
        repaint();
    }

    public void setDisabledBackground(Color color) {
        this.disabledBackground = color;
        repaint();
    }

    public void setDisabledColor(Color color) {
        this.disabledColor = color;
        repaint();
    }

    public void setBorderColor(Color color) {
        this.borderColor = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ButtonModel model = getModel();
        Color fill = getBackground();
        if (!isEnabled()) {
            fill = disabledBackground != null ? disabledBackground : fill;
        } else if (model.isPressed() && pressedBackground != null) {
            fill = pressedBackground;
        } else if (model.isRollover() && rolloverBackground != null) {
            fill = rolloverBackground;
        }
        if (fill != null) {
            g2.setColor(fill);
            g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arcSize, arcSize);
        }
        if (borderColor != null) {
            g2.setColor(borderColor);
            g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arcSize, arcSize);
        }
        g2.dispose();
        super.paintComponent(g);
    }

    @Override
    public Color getForeground() {
        if (!isEnabled() && disabledColor != null) {
            return disabledColor;
        }
        return super.getForeground();
    }
}
