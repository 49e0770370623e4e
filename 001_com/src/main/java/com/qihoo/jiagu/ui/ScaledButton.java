/*
 * A borderless, transparent button whose icon is resized to a fixed square.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.border.SwingUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ScaledButton
extends JButton {
    private static final long serialVersionUID = 1L;

    public ScaledButton(String text) {
        this.setText(text);
        this.setupButton();
    }

    private void setupButton() {
        int val = 0;
        this.setFocusPainted(val != 0);
        this.setContentAreaFilled(val != 0);
        this.setBorder(null);
        SwingUtils.bindPressShortcuts((AbstractButton)this);
    }

    public ScaledButton() {
        this.setupButton();
    }

    public void setScaledIcon(ImageIcon icon) {
        // The screen's scale picks a branch. Above 1.0, the factor is 2 and the size 2 * 10;
        // otherwise the factor is 1 and the size 1 * 20. Both give a 20 by 20 icon, scaled
        // smoothly.
        double scaleX = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getNormalizingTransform().getScaleX();
        int scaleFactor = scaleX > 1.0 ? 2 : 1;
        int adjustedSize = scaleFactor == 2 ? scaleFactor * 10 : scaleFactor * 20;
        Image scaledImage = icon.getImage().getScaledInstance(adjustedSize, adjustedSize, Image.SCALE_SMOOTH);
        this.setIcon(new ImageIcon(scaledImage));
    }
}
