/*
 * Swing border that fills solid bands of one colour on each side, sized by fixed insets; the
 * shorter constructors default to white, non-opaque and, with no arguments, zero width.
 */
package com.qihoo.jiagu.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class ColorBorder implements Border {

    /**
     * Returned as is by getBorderInsets, so every caller shares this one Insets instance.
     */
    private final Insets margin;
    private final Color color;
    private final boolean opaque;

    public ColorBorder(int top, int left, int bottom, int right) {
        this(top, left, bottom, right, Color.WHITE, false);
    }

    public ColorBorder(int top, int left, int bottom, int right, Color color) {
        this(top, left, bottom, right, color, false);
    }

    public ColorBorder(int top, int left, int bottom, int right, Color color, boolean opaque) {
        this.margin = new Insets(top, left, bottom, right);
        this.color = color;
        this.opaque = opaque;
    }

    public ColorBorder() {
        this(0, 0, 0, 0, Color.WHITE, false);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return margin;
    }

    @Override
    public boolean isBorderOpaque() {
        return opaque;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Each side is a full-width or full-height rectangle, so corners are painted twice; e.g.
        // margin.bottom 2 and height 20 fill rows y+18 and y+19, and a zero inset gives an empty
        // fill that draws nothing.
        g.setColor(color);
        // 顶部边界
        g.fillRect(x, y, width, margin.top);
        // 底部边界
        g.fillRect(x, y + height - margin.bottom, width, margin.bottom);
        // 左侧边界
        g.fillRect(x, y, margin.left, height);
        // 右侧边界
        g.fillRect(x + width - margin.right, y, margin.right, height);
    }

}
