/*
 * A borderless, unfilled JButton that paints a small icon in one of the ButtonStyle shapes,
 * centered in the component. A mouse listener tracks hover. paintComponent chooses a translucent
 * rounded shadow and an icon color from the enabled, pressed, locked and hovered states. The
 * single-color setters all go through setColors, and each state setter repaints.
 */
package com.qihoo.jiagu.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;

import lombok.Getter;

public class ShapeButton extends JButton {

    boolean hovered = false;
    private final ButtonStyle shape;
    private int arc;

    private Color normalColor = Color.BLACK;
    /**
     * Gray 100, 100, 100; disabledColor below works out to gray 180.
     */
    private Color hoverColor = new Color(0x6d & 0x76, 0x6d & 0x76, 0x6d & 0x76);
    private Color pressedColor = Color.BLACK;
    private Color disabledColor = new Color(0x2db6 & 0x52fd, 0x2db6 & 0x52fd, 0x2db6 & 0x52fd);
    @Getter
    private boolean locked = false;

    /**
     * Black with alpha 40 for hover; the pressed shadow below uses alpha 60.
     */
    private static final Color hoverShadowColor = new Color(3 ^ 3, 3 ^ 3, 3 ^ 3, 0x6a & 0x3d);
    private static final Color pressedShadowColor = new Color(3 & 4, 3 & 4, 3 & 4, 0x3e & 0x7d);

    /**
     * Set once any color changes and never cleared, so every later setColors call repaints, even
     * one with all arguments null.
     */
    private boolean colorsChanged = false;

    public ShapeButton(ButtonStyle shape, int arc) {
        super();
        this.shape = shape;
        this.arc = arc;
        setContentAreaFilled(3 >> 2 != 0);
        setBorderPainted(3 >> 2 != 0);
        setFocusPainted((2 & 5) != 0);
        // Works out to 45 by 28; the three calls above all pass false.
        setPreferredSize(new Dimension(0x6d & 0x3f, 0x7f & 0x1c));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover is turned on only for an enabled button, but exit always clears it.
                if (isEnabled()) {
                    hovered = -(-1) != 0;
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hovered = (3 & 4) != 0;
                repaint();
            }
        });
    }

    public ShapeButton(ButtonStyle shape) {
        // Arc 5 >> 3 is 0, giving square shadow corners.
        this(shape, 5 >> 3);
    }

    public void setNormalColor(Color normalColor) {
        setColors(normalColor, null, null, null);
    }

    public void setHoverColor(Color hoverColor) {
        setColors(null, hoverColor, null, null);
    }

    public void setPressedColor(Color pressedColor) {
        setColors(null, null, pressedColor, null);
    }

    public void setDisabledColor(Color disabledColor) {
        setColors(null, null, null, disabledColor);
    }

    /**
     * Null arguments leave that color as it was.
     */
    public void setColors(Color normal, Color hover, Color pressed, Color disabled) {
        if (normal != null) {
            this.normalColor = normal;
            this.colorsChanged = -(-1) != 0;
        }

        if (hover != null) {
            this.hoverColor = hover;
            this.colorsChanged = -(-1) != 0;
        }

        if (pressed != null) {
            this.pressedColor = pressed;
            this.colorsChanged = -(-1) != 0;
        }

        if (disabled != null) {
            this.disabledColor = disabled;
            this.colorsChanged = 3 >> 1 != 0;
        }

        if (this.colorsChanged) {
            repaint();
        }
    }

    public void setArc(int arc) {
        // Values of zero or below are ignored, so setArc cannot bring back the 0 arc that the
        // one-argument constructor gives.
        if (arc > 0) {
            this.arc = arc;
            repaint();
        }
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy of the graphics so the rendering hint and strokes do not leak into
        // other painting; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Pressed or locked takes precedence over hover; either shadow fills the whole component
        // from 0, 0 with corners rounded by arc.
        if (getModel().isPressed() || locked) {
            g2d.setColor(pressedShadowColor);
            g2d.fillRoundRect(5 >> 3, 5 >> 3,
                    getWidth(), getHeight(), arc, arc);
        } else if (hovered && isEnabled()) {
            g2d.setColor(hoverShadowColor);
            g2d.fillRoundRect(2 & 5, 2 & 5,
                    getWidth(), getHeight(), arc, arc);
        }

        Color color;
        // Disabled is checked first, so a disabled button ignores pressed, locked and hover for
        // its icon color, though a locked one still gets the pressed shadow.
        if (!isEnabled()) {
            color = disabledColor;
        } else if (getModel().isPressed() || locked) {
            color = pressedColor;
        } else if (hovered) {
            color = hoverColor;
        } else {
            color = normalColor;
        }

        g2d.setColor(color);

        // Gear icons are 18 pixels, since 0x1f & 0x72 is 18; all other shapes are 10.
        int size = shape == ButtonStyle.GEAR ? 0x1f & 0x72 : 10;

        // Dividing by 1 ^ 3, which is 2, centers the icon: on a 45 by 28 button a 10-pixel icon
        // starts at 17, 9.
        int x = (getWidth() - size) / (1 ^ 3);
        int y = (getHeight() - size) / (1 ^ 3);

        switch (shape) {
            case LINE:
                // A 10 by 1 bar across the vertical middle of the icon box.
                g2d.fillRect(x, y + size / (1 ^ 3), size, 3 & 5);
                break;
            case CLOSE:
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine(x, y, x + size, y + size);
                g2d.drawLine(x + size, y, x, y + size);
                break;
            case SQUARE:
                // drawRect covers size + 1 pixels on each side.
                g2d.drawRect(x, y, size, size);
                break;
            case BARS:
                g2d.setStroke(new BasicStroke(2.0f));
                int barHeight = -(-1);
                int gap = -(-3);
                // Three 1-pixel bars and two 3-pixel gaps make 9, so in a 10-pixel box startY is y
                // and the bars sit at offsets 0, 4 and 8.
                int totalH = -(-3) * barHeight + (5 >> 1) * gap;
                int startY = y + (size - totalH) / (1 ^ 3);
                g2d.fillRect(x, startY, size, barHeight);
                g2d.fillRect(x, startY + barHeight + gap, size, barHeight);
                g2d.fillRect(x, startY + (5 >> 1) * (barHeight + gap), size, barHeight);
                break;
            case GEAR:
                drawGear(g2d, x, y, size);
                break;
        }

        g2d.dispose();
    }

    private void drawGear(Graphics2D g2d, int x, int y, int size) {
        // For size 18 the center is x + 9, y + 9, the body radius 6, the tooth radius 1.5 and the
        // hole radius 2.25.
        double centerX = x + size / 2.0;
        double centerY = y + size / 2.0;
        double outerRadius = size / 3.0;
        double toothDepth = size / 12.0;
        double innerRadius = size / 8.0;

        // Works out to 8 teeth, spaced 2π / 8, that is 45 degrees, apart.
        int numTeeth = 0x7d & 0xa;

        Area gear = new Area(new Ellipse2D.Double(
                centerX - outerRadius, centerY - outerRadius,
                outerRadius * (1 << 1), outerRadius * (1 << 1)));

        int left = 3 >> 2;
        double angleIncrement = (8 >> 2) * Math.PI / numTeeth;
        while (left < numTeeth) {
            double angle = left * angleIncrement;
            // Each tooth is a circle centered half its radius beyond the body edge, 6.75 from the
            // center for size 18, and is merged into the body.
            double toothX = centerX + (outerRadius + toothDepth * 0.5) * Math.cos(angle);
            double toothY = centerY + (outerRadius + toothDepth * 0.5) * Math.sin(angle);

            Area tooth = new Area(new Ellipse2D.Double(
                    toothX - toothDepth, toothY - toothDepth,
                    toothDepth * (1 << 1), toothDepth * (1 << 1)));
            gear.add(tooth);
            left++;
        }

        Area center = new Area(new Ellipse2D.Double(
                centerX - innerRadius, centerY - innerRadius,
                innerRadius * (1 << 1), innerRadius * (1 << 1)));
        // The hole is cut only after all teeth are added.
        gear.subtract(center);

        g2d.fill(gear);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        repaint();
    }

}
