/*
 * A JToolTip with a white background and the shared Borders.accentLine border, created by
 * ChoicePanel.createToolTip.
 */
package com.qihoo.jiagu.ui;

import com.qihoo.jiagu.ui.border.Borders;

import java.awt.Color;

import javax.swing.JToolTip;

public class StyledToolTip extends JToolTip {

    public StyledToolTip() {
        // 设置背景色
        setBackground(Color.WHITE);

        // 设置工具提示的边框为自定义的简单边框
        setBorder(Borders.accentLine);
    }

    private static final long serialVersionUID = 1L;

}
