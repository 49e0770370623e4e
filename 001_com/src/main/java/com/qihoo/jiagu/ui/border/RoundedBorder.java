/*
 * Swing border that draws a one-pixel rounded-rectangle outline in a set colour while reporting a
 * separately settable margin as its insets, so the padding around content does not depend on the
 * outline.
 */
package com.qihoo.jiagu.ui.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.border.AbstractBorder;

import lombok.Setter;

public class RoundedBorder extends AbstractBorder {

    private Color color;

    @Setter
    private Insets margin = new Insets(0, 5, 0, 5);

    /**
     * Used for both the arc width and arc height of the corners.
     */
    private int arc = 5;

    @Override
    public Insets getBorderInsets(Component c) {
        return margin;
    }

    /**
     * Same effect as the Lombok setter; the stored Insets is what getBorderInsets hands back.
     */
    public void setMarginValues(Insets margin) {
        this.margin = margin;
    }

    public RoundedBorder(Color color) {
        this.color = color;
    }

    public RoundedBorder(Color color, int arc) {
        this.color = color;
        this.arc = arc;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        // Double-brace initialisation builds an anonymous LinkedHashMap subclass holding the
        // antialiasing and quality hints.
        Map<RenderingHints.Key, Object> hints = new LinkedHashMap<RenderingHints.Key, Object>() {{
            put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }};

        g2.setRenderingHints(hints);
        g2.setColor(color);
        Stroke old = g2.getStroke();
        g2.setStroke(new BasicStroke(1f));
        // Width and height shrink by one so the right and bottom edges of the one-pixel stroke
        // land inside the area; e.g. width 50 draws from x to x+49.
        g2.draw(new RoundRectangle2D.Float(x, y, width - 1, height - 1, arc, arc));
        g2.setStroke(old);
        g2.dispose();
    }
}
