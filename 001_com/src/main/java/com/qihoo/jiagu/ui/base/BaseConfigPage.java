package com.qihoo.jiagu.ui.base;

import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui2.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lombok.Getter;
import lombok.Setter;

/**
 * 编辑一段文本（配置文件路径）的加固选项对话框
 */
public abstract class BaseConfigPage<T> extends BaseDialog {

    private static final long serialVersionUID = 1L;

    @Getter
    protected T content;
    protected final Settings settings = new Settings();
    protected final JTextArea textArea = new JTextArea();
    protected String savedText = "";

    @Override
    protected void init() {
        width = 660;
        height = 320;
        contentHeight = height - 50;
        super.init();
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout(0, 10));
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 10, 30));
        JLabel heading = new JLabel(settings.getHeading());
        heading.setForeground(Theme.textColor);
        bodyPanel.add(heading, BorderLayout.NORTH);

        textArea.setRows(settings.getRows());
        textArea.setEditable(settings.isEditable());
        textArea.setLineWrap(true);
        textArea.setText(settings.getText());
        textArea.setToolTipText(settings.getHint());
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(Borders.accentLine);
        bodyPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 10));
        buttonPanel.setOpaque(false);
        RoundButton browse = new RoundButton("浏览");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(settings.getOwner()) == JFileChooser.APPROVE_OPTION) {
                textArea.setText(chooser.getSelectedFile().getPath());
            }
        });
        buttonPanel.add(browse);
        RoundButton saveButton = new RoundButton("保存");
        saveButton.setForeground(Color.WHITE);
        saveButton.setBackground(Theme.buttonBackground);
        saveButton.setRolloverBackground(Theme.buttonRollover);
        saveButton.setPressedBackground(Theme.buttonPressed);
        saveButton.addActionListener(e -> {
            savedText = textArea.getText().trim();
            saveContent();
        });
        buttonPanel.add(saveButton);
        bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
        bindEscapeKey();
    }

    /**
     * 打开时的附加处理
     */
    protected void bindEscapeKey() {
    }

    protected void loadContent() {
    }

    protected void saveContent() {
        dispose();
    }

    @Getter
    @Setter
    public static class Settings {
        private boolean editable;
        private String text = "";
        private int rows;
        private Component owner;
        private String heading = "";
        private String hint = "";
    }
}
