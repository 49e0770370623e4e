package com.qihoo.jiagu.ui.config2;

import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.CheckStyle;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.StyledCheckBox;
import com.qihoo.jiagu.ui2.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

/**
 * 单选一项的加固选项对话框：说明文字、一组选项和确定按钮
 */
public abstract class BaseH5Dialog<T> extends BaseDialog {

    private static final long serialVersionUID = 1L;

    protected T config;
    protected final OptionTexts optionTexts = new OptionTexts();
    protected final InfoText infoLabel = new InfoText();
    protected final JPanel contentPanel = new JPanel(null);
    protected final ButtonGroup footerPanel = new ButtonGroup();
    protected final ButtonGroup rootPanel = footerPanel;
    protected final StyledCheckBox defaultOption = new StyledCheckBox("", CheckStyle.DOT);
    protected final StyledCheckBox disabledBox = defaultOption;
    protected final StyledCheckBox secondOption = new StyledCheckBox("", CheckStyle.DOT);
    protected final StyledCheckBox enabledBox = secondOption;
    protected final RoundButton okButton = new RoundButton("确定");
    protected final RoundButton confirmButton = okButton;

    @Override
    protected void init() {
        width = 560;
        height = 320;
        contentHeight = height - 50;
        super.init();
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout());
    }

    protected void initView() {
        init();
    }

    protected void setDialogTitle(String title) {
        setTitleText(title);
    }

    /**
     * 摆放说明文字、选项和确定按钮
     */
    protected void confirmAndClose() {
        contentPanel.setBackground(Color.WHITE);
        String[] infos = {infoLabel.getHeading(), infoLabel.getText(), infoLabel.getNote()};
        for (int i = 0; i < infos.length; i++) {
            JLabel label = new JLabel(infos[i]);
            label.setForeground(i == 0 ? Theme.textColor : Theme.hintColor);
            label.setBounds(40, 15 + i * 30, 480, 24);
            contentPanel.add(label);
        }
        StyledCheckBox[] options = {defaultOption, secondOption};
        String[] texts = {optionTexts.getFirstOption(), optionTexts.getSecondOption()};
        for (int i = 0; i < options.length; i++) {
            options[i].setText(texts[i]);
            options[i].setFont(new Font(GlobalConfig.FONT_NAME, Font.PLAIN, 14));
            options[i].setForeground(Theme.textColor);
            options[i].setBounds(40 + i * 170, 120, 150, 16);
            contentPanel.add(options[i]);
            footerPanel.add(options[i]);
        }
        bodyPanel.add(contentPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
        buttonPanel.setOpaque(false);
        okButton.setForeground(Color.WHITE);
        okButton.setBackground(Theme.buttonBackground);
        okButton.setRolloverBackground(Theme.buttonRollover);
        okButton.setPressedBackground(Theme.buttonPressed);
        buttonPanel.add(okButton);
        bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void initLayout() {
        confirmAndClose();
    }

    /**
     * 按配置选中选项
     */
    protected void raiseOnOpen() {
    }

    protected void loadData() {
        raiseOnOpen();
    }

    /**
     * 把选中的选项写回配置
     */
    protected void saveConfig() {
    }

    protected void saveData() {
        saveConfig();
    }

    protected boolean validateInput() {
        return true;
    }

    @Getter
    @Setter
    public static class OptionTexts {
        private String firstOption = "";
        private String secondOption = "";
        private String thirdOption = "";
    }

    @Getter
    @Setter
    public static class InfoText {
        private String heading = "";
        private String text = "";
        private String note = "";
    }
}
