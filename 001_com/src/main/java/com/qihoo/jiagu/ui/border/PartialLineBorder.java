/*
 * Swing border that strokes a line in one colour along any chosen subset of the four sides,
 * scaling the thickness with FlatLaf's UIScale so both reserved space and drawing follow the UI
 * scale factor. getBorderInsets reserves space only on enabled sides, and paintBorder draws on a
 * copy of the Graphics that is disposed afterwards.
 */
package com.qihoo.jiagu.ui.border;

import com.formdev.flatlaf.util.UIScale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.border.AbstractBorder;

public class PartialLineBorder extends AbstractBorder {

    private final Color color;

    private final float thickness;

    private final boolean top;

    private final boolean left;

    private final boolean bottom;

    private final boolean right;

    public PartialLineBorder(Color color, float thickness, boolean top, boolean left,
                             boolean bottom, boolean right) {
        this.color = color;
        this.thickness = thickness;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Insets must be whole pixels, so the scaled thickness is rounded; e.g. thickness 1 at
        // scale 1.5 gives 1.5, rounded to 2, while disabled sides get 0.
        int lineThickness = Math.round(UIScale.scale(this.thickness));
        insets.top = this.top ? lineThickness : 0;
        insets.left = this.left ? lineThickness : 0;
        insets.bottom = this.bottom ? lineThickness : 0;
        insets.right = this.right ? lineThickness : 0;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            float lineThickness = UIScale.scale(this.thickness);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.setStroke(new BasicStroke(lineThickness));
            // A stroke is centred on its line, so each coordinate is moved inward by half the
            // thickness to keep the line inside the bounds; e.g. thickness 2, x 0 and width 100
            // put the vertical lines at 1 and 99.
            float x1 = x + lineThickness / 2.0f;
            float x2 = x + width - lineThickness / 2.0f;
            float y1 = y + lineThickness / 2.0f;
            float y2 = y + height - lineThickness / 2.0f;
            if (this.top) g2.draw(new Line2D.Float(x1, y1, x2, y1));
            if (this.left) g2.draw(new Line2D.Float(x1, y1, x1, y2));
            if (this.bottom) g2.draw(new Line2D.Float(x1, y2, x2, y2));
            if (this.right) g2.draw(new Line2D.Float(x2, y1, x2, y2));
        } finally {
            // Disposing the copy in finally keeps the stroke and hint changes off the caller's
            // Graphics even if drawing throws.
            g2.dispose();
        }
    }
}
