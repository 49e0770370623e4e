package com.qihoo.jiagu.ui.base;

import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import lombok.Getter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JListBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * 编辑文件列表的加固选项对话框：输入或选择文件加入列表，保存为一个取值
 */
public abstract class FileListConfigPanel<T> extends BaseDialog {

    private static final long serialVersionUID = 1L;

    protected static final String SEPARATOR = ",";

    protected int mode;
    @Getter
    protected T content;
    protected final List<AssetsInfo> assetList = ObservableCollections.observableList(new ArrayList<>());
    protected final List<AssetsInfo> fileList = assetList;
    protected final StringBuffer input = new StringBuffer();
    protected JPanel rowPanel;
    protected JTextField inputField;
    protected JButton browseButton;
    private final JList<AssetsInfo> listView = new JList<>();
    private final JPanel rowButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

    @Override
    protected void init() {
        width = 660;
        height = 420;
        contentHeight = height - 50;
        super.init();
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout(0, 10));
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(15, 30, 10, 30));

        JListBinding<AssetsInfo, List<AssetsInfo>, JList> binding = SwingBindings.createJListBinding(
                AutoBinding.UpdateStrategy.READ, assetList, listView);
        binding.setDetailBinding(ELProperty.create("${name}"));
        binding.bind();
        JScrollPane scrollPane = new JScrollPane(listView);
        scrollPane.setBorder(Borders.accentLine);
        bodyPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
        buttonPanel.setOpaque(false);
        RoundButton removeButton = new RoundButton("删除");
        removeButton.addActionListener(e -> assetList.removeAll(listView.getSelectedValuesList()));
        buttonPanel.add(removeButton);
        RoundButton saveButton = new RoundButton("保存");
        saveButton.setForeground(Color.WHITE);
        saveButton.setBackground(Theme.buttonBackground);
        saveButton.setRolloverBackground(Theme.buttonRollover);
        saveButton.setPressedBackground(Theme.buttonPressed);
        saveButton.addActionListener(e -> saveConfig());
        buttonPanel.add(saveButton);
        bodyPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * 输入行：标题、输入框和“添加”按钮
     */
    protected void addRow(String title, int columns) {
        rowPanel = new JPanel(new BorderLayout(10, 0));
        rowPanel.setOpaque(false);
        rowPanel.add(new JLabel(title), BorderLayout.WEST);
        inputField = new JTextField();
        inputField.setBorder(Borders.accentPadded);
        rowPanel.add(inputField, BorderLayout.CENTER);
        RoundButton addButton = new RoundButton("添加");
        addButton.addActionListener(e -> {
            if (!StringUtils2.isBlank(inputField.getText())) {
                parseInput(inputField.getText().trim());
                inputField.setText("");
            }
        });
        rowButtons.setOpaque(false);
        rowButtons.add(addButton);
        rowPanel.add(rowButtons, BorderLayout.EAST);
    }

    protected void initButton(String name) {
        browseButton = new RoundButton("浏览");
        browseButton.setName(name);
        rowButtons.add(browseButton);
    }

    protected void addPanel(JPanel panel) {
        bodyPanel.add(panel, BorderLayout.NORTH);
    }

    /**
     * 选择文件并加入列表
     */
    protected void openChooser(int selectionMode, Component owner) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(selectionMode == 1 ? JFileChooser.FILES_ONLY : JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            for (File file : chooser.getSelectedFiles()) {
                parseInput(file.getPath());
            }
        }
    }

    protected void loadAssets() {
        assetList.clear();
    }

    /**
     * 把输入的内容加入列表
     */
    protected void parseInput(String text) {
    }

    /**
     * 把列表拼成一个取值放在 input 中
     */
    protected void saveConfig() {
        input.setLength(0);
        for (AssetsInfo info : assetList) {
            if (!StringUtils2.isBlank(info.getName())) {
                if (input.length() > 0) {
                    input.append(SEPARATOR);
                }
                input.append(info.getName());
            }
        }
    }
}
