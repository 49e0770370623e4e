package com.qihoo.jiagu.ui.border;

import com.qihoo.jiagu.config.Theme;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * Shared borders of the Swing widgets.
 */
public class Borders {
    public static final Border accentLine = new LineBorder(Theme.THEME_16);
    public static final Border accentPadded = accentBorder(0, 10, 0, 10);
    public static final Border accentPaddedNarrow = accentBorder(0, 5, 0, 5);
    public static final Border altLine = new LineBorder(Theme.THEME_05);
    public static final Border defaultLine = new LineBorder(Theme.THEME_27);
    public static final Border hairlineSpacer = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    public static final Border paddedOutline = BorderFactory.createCompoundBorder(defaultLine,
            BorderFactory.createEmptyBorder(5, 5, 5, 5));
    public static final Border roundedBorder = new RoundedBorder(Theme.THEME_27);
    public static final Border FOOTER = new MatteBorder(1, 0, 0, 0, Theme.THEME_27);

    public static Border accentBorder(int top, int left, int bottom, int right) {
        return BorderFactory.createCompoundBorder(accentLine, BorderFactory.createEmptyBorder(top, left, bottom, right));
    }
}
