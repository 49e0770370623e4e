/*
 * Preconfigured JTextField whose constructor applies the shared accent padded border, the theme
 * foreground colour and a ten-column preferred width.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.config.Theme;

import javax.swing.JTextField;

/**
 * Text field with themed border.
 */

public class StyledTextField extends JTextField {

	private static final long serialVersionUID = 1L;

    public StyledTextField() {
        setBorder(Borders.accentPadded);
        setForeground(Theme.fieldForeground);
        setColumns(10);
    }
}
