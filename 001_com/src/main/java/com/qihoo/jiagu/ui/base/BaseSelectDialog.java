package com.qihoo.jiagu.ui.base;

import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.ColoredComboBox;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui2.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

/**
 * 从下拉框中选一项的对话框：标题、说明、下拉框和确定按钮
 */
public abstract class BaseSelectDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    protected final TitleText titleField = new TitleText();
    protected final ColoredComboBox<String> channelBox = new ColoredComboBox<>();
    protected final RoundButton confirmButton = new RoundButton("确定");

    @Override
    protected void init() {
        width = 560;
        height = 300;
        contentHeight = height - 50;
        super.init();
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout(0, 10));
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(20, 40, 10, 40));
    }

    /**
     * 摆放标题、下拉框和确定按钮
     */
    protected void buildContent() {
        JPanel textPanel = new JPanel(new GridLayout(2, 1, 0, 4));
        textPanel.setOpaque(false);
        JLabel title = new JLabel(titleField.getTitle());
        title.setForeground(Theme.textColor);
        textPanel.add(title);
        JLabel subtitle = new JLabel(titleField.getSubtitle());
        subtitle.setForeground(Theme.hintColor);
        textPanel.add(subtitle);
        bodyPanel.add(textPanel, BorderLayout.NORTH);

        channelBox.setPreferredSize(new Dimension(400, 32));
        JPanel boxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        boxPanel.setOpaque(false);
        boxPanel.add(channelBox);
        bodyPanel.add(boxPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 10));
        buttonPanel.setOpaque(false);
        confirmButton.setForeground(Color.WHITE);
        confirmButton.setBackground(Theme.buttonBackground);
        confirmButton.setRolloverBackground(Theme.buttonRollover);
        confirmButton.setPressedBackground(Theme.buttonPressed);
        confirmButton.setPreferredSize(new Dimension(160, 36));
        buttonPanel.add(confirmButton);
        bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    @Getter
    @Setter
    public static class TitleText {
        private String title = "";
        private String subtitle = "";
    }
}
