package com.qihoo.jiagu.ui.config.editor;

import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui2.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 输入若干取值（按分隔符分开），执行后在下方列出结果
 */
public abstract class ConfigEditor extends BaseDialog {

    private static final long serialVersionUID = 1L;

    protected final JTextField inputField = new JTextField();
    protected final JTextArea outputField = new JTextArea();
    protected final RoundButton confirmButton;
    protected final String separator;
    protected final boolean allowMultiple;

    protected ConfigEditor(String title, String buttonText, String separator, boolean allowMultiple) {
        this.separator = separator;
        this.allowMultiple = allowMultiple;
        width = 760;
        height = 480;
        contentHeight = height - 50;
        init();
        setTitleText(title);
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout(0, 10));
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));

        JPanel inputPanel = new JPanel(new BorderLayout(10, 0));
        inputPanel.setOpaque(false);
        inputField.setBorder(Borders.accentPadded);
        inputField.setPreferredSize(new Dimension(500, 34));
        inputField.addFocusListener(new InputFocusHandler(this));
        inputPanel.add(inputField, BorderLayout.CENTER);
        confirmButton = new RoundButton(buttonText);
        confirmButton.setForeground(Color.WHITE);
        confirmButton.setBackground(Theme.buttonBackground);
        confirmButton.setRolloverBackground(Theme.buttonRollover);
        confirmButton.setPressedBackground(Theme.buttonPressed);
        confirmButton.addActionListener(e -> new ResetWorker(this).execute());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        buttonPanel.setOpaque(false);
        buttonPanel.add(confirmButton);
        inputPanel.add(buttonPanel, BorderLayout.EAST);
        bodyPanel.add(inputPanel, BorderLayout.NORTH);

        outputField.setEditable(false);
        outputField.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(outputField);
        scrollPane.setBorder(Borders.accentLine);
        bodyPanel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * 处理输入框中的取值，结果写到输出区
     */
    protected abstract void refresh();
}
