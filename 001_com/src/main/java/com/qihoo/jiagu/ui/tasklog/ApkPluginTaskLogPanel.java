/*
 * Shows the stored log of one APK plugin task in a read-only detail panel. The constructor runs
 * the base init, sets the title, then calls initInfoPanel, which adds a plugin-name row and a
 * version row to the inherited infoPanel grid. raiseOnOpen looks up the log through
 * TaskApkPluginDao, using the inherited title as the key, and copies file name, file MD5, plugin
 * name, version, submit date and content into the fields. The two fields declared here are created
 * only in initInfoPanel, so raiseOnOpen depends on it having run first.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.common.base.codec.StringDecryptor;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.bean.customTaskLog.CustomApkPluginTaskLogResult;
import com.qihoo.jiagu.db.dao2.TaskApkPluginDao;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class ApkPluginTaskLogPanel extends TaskDetailPanel {
    /**
     * Both fields stay null until initInfoPanel creates them, and raiseOnOpen writes to them
     * without a null check.
     */
    private StyledTextField versionField;
    private StyledTextField pluginNameField;

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();

        JLabel pluginNameLabel = new JLabel(StringDecryptor.decrypt(""));
        GridBagConstraints gbc_pluginNameLabel = new GridBagConstraints();
        // 5 >> 2 is 1, the value of GridBagConstraints.BOTH, and gridy 5 >> 1 is 2. The label goes
        // on row 2 in column 4, beside its field in column 5.
        gbc_pluginNameLabel.fill = +(5 >> 2);
        gbc_pluginNameLabel.insets = panelInsets;
        gbc_pluginNameLabel.gridx = 4;
        gbc_pluginNameLabel.gridy = +(5 >> 1);
        infoPanel.add(pluginNameLabel, gbc_pluginNameLabel);

        pluginNameField = new StyledTextField();
        // 5 >> 3 is 0, so the condition is false and the field is read-only. (2 & 5) for
        // versionField is also 0.
        pluginNameField.setEditable(+(5 >> 3) == 1);
        pluginNameField.setBackground(Color.white);
        pluginNameField.setColumns(10);
        GridBagConstraints gbc_pluginNameField = new GridBagConstraints();
        gbc_pluginNameField.fill = GridBagConstraints.BOTH;
        gbc_pluginNameField.insets = panelInsets;
        gbc_pluginNameField.gridx = 5;
        gbc_pluginNameField.gridy = 2;
        infoPanel.add(pluginNameField, gbc_pluginNameField);

        JLabel versionLabel = new JLabel(AppConfig.decodeText((Object) ""));
        GridBagConstraints gbc_versionLabel = new GridBagConstraints();
        gbc_versionLabel.fill = GridBagConstraints.BOTH;
        gbc_versionLabel.insets = panelInsets;
        gbc_versionLabel.gridx = 1;
        gbc_versionLabel.gridy = 3;
        infoPanel.add(versionLabel, gbc_versionLabel);

        versionField = new StyledTextField();
        versionField.setEditable((2 & 5) == 1);
        versionField.setBackground(Color.white);
        versionField.setColumns(10);
        GridBagConstraints gbc_versionField = new GridBagConstraints();
        gbc_versionField.fill = +(5 >> 2);
        gbc_versionField.insets = panelInsets;
        gbc_versionField.gridx = 2;
        gbc_versionField.gridy = 3;
        infoPanel.add(versionField, gbc_versionField);
    }

    public ApkPluginTaskLogPanel() {
        // Order matters: the base init runs before initInfoPanel adds its rows to infoPanel with
        // panelInsets, and confirmAndClose comes last.
        init();
        setTitleText(AppConfig.decodeText((Object) ""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    protected void raiseOnOpen() {
        CustomApkPluginTaskLogResult taskLog;
        // A null result leaves every field as it was. Otherwise the inherited ownerField receives
        // the file MD5.
        if ((taskLog = TaskApkPluginDao.getInstance().findLogByKey(title)) != null) {
            nameField.setText(taskLog.getFileName());
            ownerField.setText(taskLog.getFileMd5());
            pluginNameField.setText(taskLog.getPluginName());
            versionField.setText(taskLog.getVersion());
            timeField.setText(taskLog.getSubmitDate());
            logArea.setText(taskLog.getContent());
        }
    }

    @Override
    public void showDetail(String taskKey) {
        super.showDetail(taskKey);
    }
}
