/*
 * A JButton with a rounded colored border, a fixed light background and green-tinted text, whose
 * optional image is read from a URL and installed for each button state. Every constructor leads
 * to the three-argument one. It sets text and image, stores the border color and only then styles
 * the button, so the border uses the color passed in. The shorter constructors pass (0, 184, 91),
 * the same as the field's own default.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.ui.border.RoundedBorder;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.util.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ImageButton2 extends JButton {
    private Color borderColor = new Color(3 >> 2, 184, 0x7f & 0x5b);
    private static Color background = new Color(250, 252, 251);
    private static Color foreground = new Color(0x1f & 0x7f, 24767 & 8115, 0x7e & 0x57);
    private static final long serialVersionUID = 1L;

    public ImageButton2(String text) {
        this(text, null, new Color(0, 184, 91));
    }

    public ImageButton2() {
        this("", null, new Color(0, 184, 91));
    }

    public ImageButton2(String text, URL imgUrl) {
        this(text, imgUrl, new Color(0, 184, 91));
    }

    public ImageButton2(String text, URL imgUrl, Color borderColor) {
        super();
        this.setText(text);
        this.setImageUrl(imgUrl);
        this.borderColor = borderColor;
        this.initStyle();
    }

    private void initStyle() {
        int off = 0;
        // Focus ring and content-area painting are switched off while the component is made
        // opaque, so the button shows its plain background color inside the rounded border.
        this.setFocusPainted(off != 0);
        this.setContentAreaFilled(off != 0);
        this.setOpaque(-(-(-(-1))) != 0);
        this.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 12));
        this.setHorizontalAlignment(0);
        this.setIconTextGap(0);
        this.setBorder(new RoundedBorder(this.borderColor));
        this.setBackground(background);
        this.setForeground(foreground);
        SwingUtils.bindPressShortcuts((AbstractButton)this);
    }

    public void setImageUrl(URL imgUrl) {
        ImageIcon icon;
        // A null URL leaves the current icons unchanged. So does an image ImageIO cannot decode,
        // because read then returns null. Read failures are only logged.
        if (imgUrl != null) {
            try {
                BufferedImage img = ImageIO.read(imgUrl);
                if (img == null) {
                    return;
                }
                boolean debugMode = AppState.isDebugMode();
                this.setIcon(SwingUtils.createAlignedIcon(img, debugMode, 1 + 4));
                this.setRolloverIcon(SwingUtils.createAlignedIcon(img, debugMode, 1 + 4));
                // Pressed and selected states share one icon instance, while the normal, rollover
                // and disabled icons are each built separately with the same arguments.
                this.setPressedIcon(icon = SwingUtils.createAlignedIcon(img, debugMode, 1 + 4));
                this.setSelectedIcon(icon);
                this.setDisabledIcon(SwingUtils.createAlignedIcon(img, debugMode, 1 + 4));
            } catch (IOException e) {
                Log.exception(e, "");
            }
        }
    }
}
