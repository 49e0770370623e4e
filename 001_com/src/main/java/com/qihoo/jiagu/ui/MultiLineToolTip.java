/*
 * A tooltip that shows its text in a fixed-size, line-wrapping JTextArea; updateText replaces what
 * the area shows.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.border.Borders;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.JToolTip;

public class MultiLineToolTip extends JToolTip {

    private static final long serialVersionUID = 1L;
    private JTextArea textArea;

    public void updateText(String text) {
        if (textArea != null && text != null) {
            textArea.setText(text);
        }
    }

    public MultiLineToolTip() {
        // Works out to 190 by 60 pixels, the same size as the text area below.
        setPreferredSize(new Dimension(0x5fe & 0x7abf, 0x3c & 0x7f));
        textArea = new JTextArea();
        textArea.setForeground(Theme.FOREGROUND);
        // Each border inset works out to 8.
        textArea.setBorder(Borders.accentBorder(0x1c & 0x6b, 0x1c & 0x6b, 0x1c & 0x6b, 0x1c & 0x6b));
        // Style 5 >> 3 is 0, plain, and the size works out to 10.
        textArea.setFont(new Font(GlobalConfig.cachedToken, 5 >> 3, 0x3e & 0x4b));
        textArea.setSize(new Dimension(0x49fe & 0x36bf, 0x7f & 0x3c));
        // Takes the tip text present at construction; later text reaches the area only through
        // updateText.
        textArea.setText(getTipText());
        textArea.setLineWrap((4 ^ 5) != 0);
        // With no layout manager the text area keeps its fixed size at the origin.
        setLayout(null);
        add(textArea);
    }

}
