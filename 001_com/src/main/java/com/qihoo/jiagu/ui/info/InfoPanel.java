package com.qihoo.jiagu.ui.info;

import com.qihoo.jiagu.ui.info2.FillFlowLayout;

import java.awt.Color;

import javax.swing.JPanel;

public class InfoPanel extends JPanel {

    public InfoPanel() {
        setLayout(new FillFlowLayout());
        setBackground(Color.WHITE);
    }

    public void reload() {
        revalidate();
        repaint();
    }
}
