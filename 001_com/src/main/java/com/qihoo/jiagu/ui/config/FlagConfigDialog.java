package com.qihoo.jiagu.ui.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.config.ConfigHandler;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.CheckStyle;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.StyledCheckBox;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.util.Log;
import com.torsara.config.loader.FlagEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 加固选项设置：每个选项一个勾选框，保存时写回配置的功能开关
 */
public abstract class FlagConfigDialog<T> extends BaseDialog {

    private static final long serialVersionUID = 1L;

    protected final T config;
    private final ConfigHandler<T> handler;
    private final Map<FlagEntry, StyledCheckBox> boxes = new LinkedHashMap<>();
    protected final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 10));

    protected FlagConfigDialog(String title, ConfigHandler<T> handler, T config, FlagEntry[] flags) {
        this.handler = handler;
        this.config = config;
        width = 860;
        height = 520;
        contentHeight = height - 50;
        init();
        setTitleText(title);
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout());

        JPanel optionPanel = new JPanel(new GridLayout(0, 3, 10, 6));
        optionPanel.setBackground(Color.WHITE);
        optionPanel.setBorder(BorderFactory.createEmptyBorder(20, 40, 10, 40));
        ObjectNode node = handler.readNode(config);
        for (FlagEntry flag : flags) {
            StyledCheckBox box = new StyledCheckBox(flag.getLabel(), CheckStyle.CHECK);
            box.setFont(new Font(GlobalConfig.FONT_NAME, Font.PLAIN, 14));
            box.setForeground(Theme.textColor);
            box.setSelected(isSet(node, flag.getKey()));
            boxes.put(flag, box);
            optionPanel.add(box);
        }
        bodyPanel.add(optionPanel, BorderLayout.CENTER);

        buttonPanel.setOpaque(false);
        RoundButton saveButton = new RoundButton("保存");
        saveButton.setArcSize(40);
        saveButton.setForeground(Color.WHITE);
        saveButton.setBackground(Theme.buttonBackground);
        saveButton.setRolloverBackground(Theme.buttonRollover);
        saveButton.setPressedBackground(Theme.buttonPressed);
        saveButton.setPreferredSize(new Dimension(200, 40));
        saveButton.addActionListener(e -> {
            if (save()) {
                MessageBox.showInfo(this, "加固选项已保存。");
                dispose();
            } else {
                MessageBox.showError(this, "加固选项保存失败。");
            }
        });
        buttonPanel.add(saveButton);
        bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * 在保存按钮前加一个按钮，打开编辑某个选项取值的对话框
     */
    protected void addEditor(String text, Supplier<JDialog> editor) {
        RoundButton button = new RoundButton(text);
        button.addActionListener(e -> {
            JDialog dialog = editor.get();
            WindowUtils.setWindowLocation(dialog, this);
            dialog.setVisible(true);
        });
        buttonPanel.add(button, 0);
    }

    private static boolean isSet(ObjectNode node, String key) {
        if (node == null || !node.hasNonNull(key)) {
            return false;
        }
        JsonNode value = node.get(key);
        return value.isTextual() ? !value.asText().isEmpty() : value.asBoolean();
    }

    /**
     * 勾选的选项写入功能开关（已有取值的保留），未勾选的移除，然后保存配置
     */
    protected boolean save() {
        try {
            JsonMapper mapper = new JsonMapper();
            ObjectNode node = handler.readNode(config);
            if (node == null) {
                node = mapper.createObjectNode();
            }
            for (Map.Entry<FlagEntry, StyledCheckBox> entry : boxes.entrySet()) {
                String key = entry.getKey().getKey();
                if (!entry.getValue().isSelected()) {
                    node.remove(key);
                } else if (!isSet(node, key)) {
                    node.put(key, true);
                }
            }
            writeFuncFlag(mapper.writeValueAsString(node));
            return saveConfig();
        } catch (Exception e) {
            Log.exception(e, "");
            return false;
        }
    }

    protected abstract void writeFuncFlag(String funcFlag);

    protected abstract boolean saveConfig();
}
