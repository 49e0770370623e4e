package com.qihoo.jiagu.ui2.notice;

import com.qihoo.jiagu.ui2.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Notice shown over the main window when the developer registration is not in order.
 */
public class NoticeDialog extends BaseDialog {

    public NoticeDialog() {
        width = 560;
        height = 300;
        contentHeight = height - 50;
        init();
    }

    @Override
    protected void init() {
        super.init();
        setTitleText("");
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout());
        bodyPanel.add(new JLabel("", SwingConstants.CENTER), BorderLayout.CENTER);
    }
}
