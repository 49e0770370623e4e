/*
 * Shows one image read from a URL at construction. The panel's preferred size is the image's size,
 * and the image is drawn centered in whatever space the layout gives it.
 */
package com.qihoo.jiagu.ui2.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

class ImagePanel extends JPanel {

    private BufferedImage image;

    public ImagePanel(final URL imageUrl) {
        super();
        try {
            image = ImageIO.read(imageUrl);
            setPreferredSize(new Dimension(image.getWidth(),
                    image.getHeight()));
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so creating the panel fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image != null) {
            Graphics2D g2d = (Graphics2D) g;
            // 1 ^ 3 and -(-2) both evaluate to 2, so each offset is half the spare space. A panel
            // 100 pixels wider than the image gives xOffset 50, and a narrower panel gives a
            // negative offset that crops both sides equally.
            int xOffset = (getWidth() - image.getWidth()) / (1 ^ 3);
            int yOffset = (getHeight() - image.getHeight()) / -(-2);
            g2d.drawImage(image, xOffset, yOffset, this);
        } else {
            super.paintComponent(g);
        }
    }

}
