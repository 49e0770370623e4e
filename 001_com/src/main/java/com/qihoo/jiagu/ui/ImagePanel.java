package com.qihoo.jiagu.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that paints an image stretched over its whole area, behind its children.
 */
public class ImagePanel extends JPanel {
    private ImageIcon image;

    public ImagePanel(ImageIcon image) {
        this.image = image;
        setOpaque(false);
    }

    public void setImage(ImageIcon image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Image img = image == null ? null : image.getImage();
        if (img != null) {
            g.drawImage(img, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
