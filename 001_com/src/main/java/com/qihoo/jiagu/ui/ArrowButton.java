/*
 * Draws a small borderless button whose only content is a painted downward chevron, colored by one
 * of two palettes. Mouse listeners keep the hovered and pressed flags in step with the pointer and
 * repaint on each change. paintComponent reads those flags together with the highlighted flag and
 * the enabled state to choose a translucent backdrop and an arrow color. Text is always blank, so
 * the arrow is all the button shows, and the size setters pin preferred, minimum and maximum to
 * the same value.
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
import java.awt.geom.GeneralPath;

import javax.swing.JButton;

import lombok.Getter;

public class ArrowButton extends JButton {
    /**
     * Translucent black backdrops: a lighter one for hover and a darker one for pressed or
     * highlighted.
     */
    private static final Color hoverShadow = new Color(0, 0, 0, 40);

    private static final Color pressedShadow = new Color(0, 0, 0, 60);

    private static final Color normalColor = new Color(34, 139, 34);

    private static final Color hoverColor = new Color(50, 205, 50);

    private static final Color pressedColor = new Color(0, 100, 0);

    private static final Color disabledColor = new Color(180, 180, 180);

    private static final Color normalAltColor = new Color(130, 130, 130);

    private static final Color hoverAltColor = new Color(255, 255, 255);

    private static final Color pressedAltColor = new Color(255, 255, 255);

    private static final Color disabledAltColor = new Color(110, 110, 110);

    /**
     * Set and cleared only by the mouse listener; read by pickColor and paintComponent.
     */
    boolean hovered = false;

    boolean pressed = false;

    @Getter
    private boolean highlighted = false;

    // 0 draws the arrow in green tones, 1 in gray/white tones
    private int variant = 0;

    public ArrowButton() {
        this(0);
    }

    /**
     * Any variant other than 0 or 1 falls back to 0, so passing 5 gives the green palette.
     */
    public ArrowButton(int x) {
        this.variant = (x == 0 || x == 1) ? x : 0;

        initComponent();

        addPressHoverListeners();
    }

    /**
     * Checks in priority order: disabled beats pressed, pressed beats hovered, and hovered beats
     * normal. A disabled button therefore shows the disabled color even if a flag is still set.
     */
    private Color pickColor() {
        if (!isEnabled()) {
            return variant == 0 ? disabledColor : disabledAltColor;
        }

        if (this.pressed) {
            return variant == 0 ? pressedColor : pressedAltColor;
        }

        if (this.hovered) {
            return variant == 0 ? hoverColor : hoverAltColor;
        }

        return variant == 0 ? normalColor : normalAltColor;
    }

    /**
     * Setting all three sizes to the same value stops layouts from stretching or shrinking the
     * button; revalidate makes the container lay out again with them.
     */
    public void setFixedSize(int w, int h) {
        setPreferredSize(new Dimension(w, h));
        setMinimumSize(new Dimension(w, h));
        setMaximumSize(new Dimension(w, h));
        revalidate();
    }

    public void applySize(int w, int h) {
        setFixedSize(w, h);
    }

    /**
     * Same effect as setFixedSize(size, size).
     */
    public void setSquareSize(int size) {
        setPreferredSize(new Dimension(size, size));
        setMinimumSize(new Dimension(size, size));
        setMaximumSize(new Dimension(size, size));
        revalidate();
    }

    /**
     * Highlighted shares the pressed backdrop but not the pressed arrow color.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Draws on a copy so the rendering hints and stroke set here do not leak into the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        int w = getWidth();

        int h = getHeight();

        // The backdrop is skipped when disabled, so only the gray arrow is drawn.
        if ((this.pressed || this.highlighted) && isEnabled()) {
            g2d.setColor(pressedShadow);

            g2d.fillRoundRect(0, 0, w, h, 6, 6);
        } else if (this.hovered && isEnabled()) {
            g2d.setColor(hoverShadow);

            g2d.fillRoundRect(0, 0, w, h, 6, 6);
        }

        Color fg = pickColor();

        // Icon is half the shorter side, clamped to 6..12: 24x24 gives 12, 40x30 gives 15 clamped
        // to 12, and 10x10 gives 5 raised to 6.
        int iconSize = Math.min(w, h) / 2;

        if (iconSize > 12)
            iconSize = 12;

        if (iconSize < 6)
            iconSize = 6;

        drawArrow(g2d, (w - iconSize) / 2, (h - iconSize) / 2, iconSize, fg);

        g2d.dispose();
    }

    /**
     * Returning and accepting no text keeps any label from being drawn over the arrow.
     */
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void setText(String text) {}

    private void addPressHoverListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (isEnabled()) {
                    hovered = true;

                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Cleared even when disabled, so a flag set before the button was disabled cannot
                // stick.
                hovered = false;

                repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (isEnabled()) {
                    pressed = true;

                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                pressed = false;

                repaint();
            }
        });
    }

    /**
     * The vertex sits 0.15*size below the center and both arms rise 45 degrees from it, which
     * gives a downward chevron. For size 12 the stroke is max(1.5, 1.2) = 1.5 and each arm is 4.2
     * long.
     */
    private void drawArrow(Graphics2D g, int x, int y, int size, Color col) {
        g.setColor(col);

        float s = size, cx = x + s / 2f, cy = y + s / 2f;

        float stroke = Math.max(1.5f, s / 10f);

        g.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        float arm = s * 0.35f, angle = (float) Math.toRadians(45);

        float yTop = cy + s * 0.15f;

        float xLeft = cx - arm * (float) Math.cos(angle), yLeft = yTop - arm * (float) Math.sin(angle);

        float xRight = cx + arm * (float) Math.cos(angle), yRight = yTop - arm * (float) Math.sin(angle);

        GeneralPath path = new GeneralPath();

        path.moveTo(xLeft, yLeft);

        path.lineTo(cx, yTop);

        path.lineTo(xRight, yRight);

        g.draw(path);
    }

    /**
     * With content area, border, focus ring and opacity all off, paintComponent's drawing is the
     * whole look of the button.
     */
    private void initComponent() {
        setContentAreaFilled(false);

        setBorderPainted(false);

        setFocusPainted(false);

        setOpaque(false);

        setPreferredSize(new Dimension(24, 24));

        setMinimumSize(new Dimension(20, 20));

        setMaximumSize(new Dimension(32, 32));
    }

    public boolean canReceiveFocus() {
        return true;
    }
}
