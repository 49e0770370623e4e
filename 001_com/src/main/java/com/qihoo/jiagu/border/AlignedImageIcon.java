/*
 * Paints the original image at a fixed horizontal offset and vertically aligned in its component,
 * scaled to the size of a separate display image, which only decides the reported icon width and
 * height.
 */
package com.qihoo.jiagu.border;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

class AlignedImageIcon extends ImageIcon {
    final Image originalImage;
    final int xOffset;

    AlignedImageIcon(Image displayImage, Image originalImage, int xOffset) {
        super(displayImage); // 调用父类的构造函数，将传入的图片作为初始图标
        this.originalImage = originalImage; // 保存原始图片
        this.xOffset = xOffset; // 设置水平偏移量
    }

    // 重写 paintIcon 方法以自定义图标的绘制方式
    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        Dimension originalSize = c.getSize(); // 获取组件的尺寸
        Dimension scaledSize = new Dimension(this.getIconWidth(), this.getIconHeight()); // 获取图标的宽度和高度

        // 按组件的垂直对齐方式计算 Y 坐标
        int alignY = (int) ((originalSize.height - scaledSize.height) * c.getAlignmentY());

        if (this.getImageObserver() == null) {
            g.drawImage(this.originalImage, this.xOffset, alignY, scaledSize.width, scaledSize.height, c);
        } else {
            g.drawImage(this.originalImage, this.xOffset, alignY, scaledSize.width, scaledSize.height,  this.getImageObserver());
        }
    }
}
