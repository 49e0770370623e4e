package com.qihoo.jiagu.ui.sign;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui2.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * iOS签名页
 */
public class IosPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public IosPanel(MainFrame model) {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        JLabel titleLabel = new JLabel("iOS签名");
        titleLabel.setFont(new Font(GlobalConfig.FONT_NAME, Font.BOLD, 16));
        titleLabel.setForeground(Theme.accentColor);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(20, 30, 10, 30));
        add(titleLabel, BorderLayout.NORTH);
    }
}
