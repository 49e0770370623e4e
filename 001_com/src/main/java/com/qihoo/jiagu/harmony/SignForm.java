package com.qihoo.jiagu.harmony;

import com.qihoo.jiagu.ui.border.Borders;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 签名信息表单的排列：每行一个标题和输入框
 */
final class SignForm {

    private SignForm() {
    }

    static void layout(JPanel panel, String[] labels, JComponent... fields) {
        panel.setLayout(new GridBagLayout());
        for (int i = 0; i < labels.length; i++) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = i;
            gbc.insets = new Insets(8, 0, 8, 12);
            gbc.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(labels[i]), gbc);
            fields[i].setBorder(Borders.accentPadded);
            fields[i].setPreferredSize(new Dimension(520, 34));
            gbc.gridx = 1;
            gbc.insets = new Insets(8, 0, 8, 0);
            panel.add(fields[i], gbc);
        }
    }
}
