package com.qihoo.jiagu.ui.base.form;

import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.PlaceholderTextFieldUI;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.Getter;
import lombok.Setter;

/**
 * 填写一项取值（配置文件路径）的加固选项对话框
 */
public abstract class BasePanel<T> extends BaseDialog {

    private static final long serialVersionUID = 1L;

    protected T config;
    protected final Header header = new Header();
    protected final JTextField textField = new JTextField();
    protected String text = "";

    protected void initView() {
        width = 660;
        height = 300;
        contentHeight = height - 50;
        init();
        initComponents();
    }

    protected void setDialogTitle(String title) {
        setTitleText(title);
    }

    /**
     * 标题、输入框、浏览和确定按钮
     */
    protected void initComponents() {
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout(0, 10));
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 10, 30));
        JLabel title = new JLabel(header.getTitle());
        title.setForeground(Theme.textColor);
        bodyPanel.add(title, BorderLayout.NORTH);

        JPanel inputPanel = new JPanel(new BorderLayout(10, 0));
        inputPanel.setOpaque(false);
        textField.setBorder(Borders.accentPadded);
        textField.setUI(new PlaceholderTextFieldUI(header.getHint(), Theme.placeholderColor));
        textField.setText(header.getValue());
        inputPanel.add(textField, BorderLayout.CENTER);
        RoundButton browse = new RoundButton("浏览");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(StringUtils2.isBlank(textField.getText()) ? null : textField.getText());
            if (chooser.showOpenDialog(header.getOwner()) == JFileChooser.APPROVE_OPTION) {
                textField.setText(chooser.getSelectedFile().getPath());
            }
        });
        inputPanel.add(browse, BorderLayout.EAST);
        bodyPanel.add(inputPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 10));
        buttonPanel.setOpaque(false);
        RoundButton okButton = new RoundButton("确定");
        okButton.setForeground(Color.WHITE);
        okButton.setBackground(Theme.buttonBackground);
        okButton.setRolloverBackground(Theme.buttonRollover);
        okButton.setPressedBackground(Theme.buttonPressed);
        okButton.addActionListener(e -> {
            if (validateInput()) {
                text = textField.getText().trim();
                saveData();
            }
        });
        buttonPanel.add(okButton);
        bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * 必填时不能为空
     */
    protected boolean validateInput() {
        if (header.isRequired() && StringUtils2.isBlank(textField.getText())) {
            MessageBox.showWarning(this, "输入内容不能为空。");
            return false;
        }
        return true;
    }

    protected void loadData() {
    }

    protected void saveData() {
        dispose();
    }

    @Getter
    @Setter
    public static class Header {
        private boolean required;
        private String value = "";
        private int maxLength;
        private Component owner;
        private String title = "";
        private String hint = "";
    }
}
