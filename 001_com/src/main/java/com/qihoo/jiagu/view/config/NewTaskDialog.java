package com.qihoo.jiagu.view.config;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.events.TaskSdkDispatcher;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui.ColoredComboBox;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 新建安卓SDK加固任务：SDK文件、名称、版本、类名和备注
 */
public class NewTaskDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField fileField = new JTextField();
    private final ColoredComboBox<String> nameBox = new ColoredComboBox<>();
    private final JTextField versionField = new JTextField();
    private final JTextField classField = new JTextField();
    private final JTextField noteField = new JTextField();
    private MainFrame mainFrame;

    public void init(MainFrame frame) {
        this.mainFrame = frame;
        width = 760;
        height = 460;
        contentHeight = height - 50;
        init();
        setTitleText("新建SDK加固任务");
        WindowUtils.setWindowLocation(this, frame);
        bodyPanel.setBackground(Color.WHITE);
        bodyPanel.setLayout(new BorderLayout());

        JPanel form = new JPanel(new GridBagLayout());
        form.setOpaque(false);
        form.setBorder(BorderFactory.createEmptyBorder(20, 30, 10, 30));
        RoundButton browse = new RoundButton("浏览");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(AppState.getSavedDir());
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                fileField.setText(chooser.getSelectedFile().getPath());
            }
        });
        addRow(form, 0, "SDK文件", fileField, browse);
        nameBox.setEditable(true);
        for (AsdkNameInfo info : AppState.getAsdkNames()) {
            nameBox.addItem(info.getSdkName());
        }
        addRow(form, 1, "SDK名称", nameBox, null);
        versionField.setToolTipText(DialogOptions.sdkVersionInputHint);
        addRow(form, 2, "SDK版本", versionField, null);
        addRow(form, 3, "SDK类名", classField, null);
        addRow(form, 4, "备注", noteField, null);
        bodyPanel.add(form, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
        buttons.setOpaque(false);
        RoundButton confirm = new RoundButton("确定");
        confirm.setForeground(Color.WHITE);
        confirm.setBackground(Theme.buttonBackground);
        confirm.setRolloverBackground(Theme.buttonRollover);
        confirm.setPressedBackground(Theme.buttonPressed);
        confirm.setPreferredSize(new Dimension(200, 40));
        confirm.addActionListener(e -> submit());
        buttons.add(confirm);
        bodyPanel.add(buttons, BorderLayout.SOUTH);
    }

    public void setFilePath(String path) {
        fileField.setText(path);
    }

    private void addRow(JPanel form, int row, String label, JComponent field, JComponent extra) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = row;
        gbc.insets = new Insets(6, 0, 6, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        form.add(new JLabel(label), gbc);
        if (field instanceof JTextField) {
            field.setBorder(Borders.accentPadded);
        }
        field.setPreferredSize(new Dimension(440, 32));
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.gridwidth = extra == null ? 2 : 1;
        form.add(field, gbc);
        if (extra != null) {
            gbc.gridx = 2;
            gbc.weightx = 0.0;
            form.add(extra, gbc);
        }
    }

    private void submit() {
        String path = fileField.getText().trim();
        Object name = nameBox.getSelectedItem();
        String sdkName = name == null ? "" : name.toString().trim();
        if (!FileUtil.isRegularFilePath(path)) {
            MessageBox.showWarning(this, "请选择SDK文件。");
            return;
        }
        if (StringUtils2.anyBlank(sdkName, versionField.getText().trim())) {
            MessageBox.showWarning(this, "请填写SDK名称和版本。");
            return;
        }
        TaskAndroidSdk task = new TaskAndroidSdk();
        task.setQid(AppState.getLastPackage());
        task.setFilePath(path);
        task.setSdkName(sdkName);
        task.setSdkVersion(versionField.getText().trim());
        task.setSdkClass(classField.getText().trim());
        task.setSdkNote(noteField.getText().trim());
        TaskSdkDispatcher.getInstance().dispatchTaskSdk(task);
        dispose();
    }
}
