/*
 * Round button with a narrow accent border, a fully transparent resting background, theme colours
 * for its disabled, pressed and rollover states, and a 20-pixel SVG icon.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.Color;

public class IconButton2 extends RoundButton {
    public IconButton2() {
        // (4 ^ 5) is 1, so the border is painted.
        this.setBorderPainted((4 ^ 5) != 0);
        this.initLayout();
    }


    private void initLayout() {
        this.setBorder(Borders.accentPaddedNarrow);


        // 2 & 5 is 0, giving Color(0, 0, 0, 0): fully transparent, so only the rollover and
        // pressed colours are visible.
        this.setBackground(new Color(2 & 5, 2 & 5, 2 & 5, 2 & 5));
        this.setDisabledBackground(Theme.buttonDisabledBackground);
        this.setPressedBackground(Theme.buttonPressedBackground);
        this.setRolloverBackground(Theme.buttonRolloverBackground);

        final String decode = LiveCloudHttp.decode("");
        this.setIcon(SvgIcons.createSvgIcon(decode, 20));
    }

    private static final long serialVersionUID2 = 1L;
}
