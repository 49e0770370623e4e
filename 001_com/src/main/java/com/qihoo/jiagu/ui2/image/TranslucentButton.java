/*
 * A JButton with a half-transparent black background and no filled content area. Its
 * paintComponents override sets a 0.5 alpha composite before delegating, so children painted
 * through it are drawn at half opacity.
 */
package com.qihoo.jiagu.ui2.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

class TranslucentButton extends JButton {

    public TranslucentButton(String text) {
        super(text);
        setOpaque(true);
        setBackground(new Color(0, 0, 0, 128));
        setContentAreaFilled(false);
        setBorderPainted(true);
    }

    @Override
    public void paintComponents(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        super.paintComponents(g2d);
    }

}
