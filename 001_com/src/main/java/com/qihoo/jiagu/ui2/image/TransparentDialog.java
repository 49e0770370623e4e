/*
 * Creates an undecorated, non-resizable 1080 by 660 dialog with transparent root pane and window
 * backgrounds, placed relative to the given parent.
 */
package com.qihoo.jiagu.ui2.image;

import com.qihoo.jiagu.desktop.WindowUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JRootPane;

/**
 * 透明对话框。
 */
public class TransparentDialog extends JDialog {

    private static final long serialVersionUID = -5510405854131087595L;

    /**
     * 创建透明对话框。
     */
    public TransparentDialog(Component parent) {
        super();
        setResizable(false);
        setUndecorated(true);
        setSize(new Dimension(1080, 660));

        JRootPane pane = getRootPane();
        // Both colours have alpha 0. In new Color(0, true) the flag makes the int's top byte the
        // alpha, so 0 is black at zero alpha.
        Color invalidColor = new Color(0, 0, 0, 0);
        pane.setBackground(invalidColor);
        setBackground(new Color(0, true));

        WindowUtils.setWindowLocation(this, parent);

    }

}
