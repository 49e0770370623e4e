/*
 * Paints its image scaled into the whole component, either stretched to the component's size or,
 * when keepAspectRatio is set, fitted inside it and placed by the component's alignment.
 */
package com.qihoo.jiagu.border;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import javax.swing.ImageIcon;

class FitImageIcon extends ImageIcon {
    final boolean keepAspectRatio;

    FitImageIcon(Image image, boolean keepAspectRatio) {
        super(image);
        this.keepAspectRatio = keepAspectRatio;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        Point location = new Point(0, 0);
        Dimension componentSize = c.getSize();
        Dimension iconSize = new Dimension(this.getIconWidth(), this.getIconHeight());

        if (this.keepAspectRatio) {
            // Example: a 200x100 icon (ratio 2) in a 300x120 component gets width min(300, 240) =
            // 240 and height 120; with X alignment 0.5 it is drawn at x = 30, y = 0.
            double aspectRatio = 1.0 * iconSize.width / iconSize.height;
            iconSize.width = (int) Math.min(componentSize.width, aspectRatio * componentSize.height);
            iconSize.height = (int) (iconSize.width / aspectRatio);

            location.x = (int) (c.getAlignmentX() * (componentSize.width - iconSize.width));
            location.y = (int) (c.getAlignmentY() * (componentSize.height - iconSize.height));
        } else {
            // Stretching ignores the image's proportions and draws from the top-left corner.
            iconSize = componentSize;
        }

        if (this.getImageObserver() == null) {
            g.drawImage(this.getImage(), location.x, location.y, iconSize.width, iconSize.height, c);
        } else {
            g.drawImage(this.getImage(), location.x, location.y, iconSize.width, iconSize.height, this.getImageObserver());
        }
    }
}
