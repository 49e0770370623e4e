package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.app.migration.loader.MulApkLoader;
import com.alveto.core.cert.StringDecoder;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;

import lombok.Generated;

public class ImageSlideshow extends JPanel {
    private Image currentImage;
    private float alpha = 0.0f;
    private int index = 5 >> 3;
    private List<BufferedImage> images;
    private Timer timer;
    private static final long serialVersionUID = 1L;
    private Image nextImage;

    @Generated
    public Timer getTimer() {
        return this.timer;
    }

    public void showFrame(int frameIndex, boolean withTransition) {
        if (ListUtils.allNull(this.images)) {
            return;
        }
        try {
            this.nextImage = this.images.get(frameIndex);
        }
        catch (Exception e) {
            Log.exception(e, MulApkLoader.unscramble(""));
            this.images.remove(frameIndex);
        }
        this.index = frameIndex;
        if (withTransition) {
            this.alpha = 0.0f;
        } else {
            this.alpha = 1.0f;
        }
        this.timer.start();
    }

    @Generated
    public int getIndex() {
        return this.index;
    }

    public void next() {
        if (ListUtils.allNull(this.images)) {
            return;
        }
        this.showFrame((this.index + (5 >> 2)) % this.images.size(), 5 >> 2 != 0);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        if (this.currentImage != null) {
            this.currentImage = this.currentImage.getScaledInstance(this.getWidth(), this.getHeight(), -(-(-(-4))));
            int srcWidth = this.currentImage.getWidth(null);
            g2d.drawImage(this.currentImage, 3 >> 2, 3 >> 2, this.getWidth(), this.getHeight(), srcWidth - this.getWidth(), 2 & 5, srcWidth, this.getHeight(), this);
        }
        if (this.nextImage != null) {
            this.nextImage = this.nextImage.getScaledInstance(this.getWidth(), this.getHeight(), -(-(-(-4))));
            int srcWidth = this.nextImage.getWidth(null);
            g2d.setComposite(AlphaComposite.getInstance(-(-(-(-3))), this.alpha));
            g2d.drawImage(this.nextImage, 3 ^ 3, 3 ^ 3, this.getWidth(), this.getHeight(), srcWidth - this.getWidth(), 2 & 1 | 0, srcWidth, this.getHeight(), this);
        }
    }

    private void init() {
        this.setOpaque(false);
        try {
            this.currentImage = this.images.get(3 ^ 3);
        }
        catch (Exception e) {
            Log.exception(e, StringDecoder.decode(""));
        }
        // Fades the next image in step by step, then makes it the current one.
        this.timer = new Timer(16, event -> {
            this.alpha += 0.3f;
            if (this.alpha >= 1.0f) {
                this.alpha = 1.0f;
                this.timer.stop();
                this.currentImage = this.nextImage;
                this.nextImage = null;
            }
            this.repaint();
        });
    }

    public ImageSlideshow(List<BufferedImage> images) {
        super();
        this.images = images;
        this.init();
    }

    @Generated
    public void setIndex(int index) {
        this.index = index;
    }
}
