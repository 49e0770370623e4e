/*
 * Shows the stored log of one HarmonyNext task in a read-only detail panel. The constructor runs
 * the base init and sets the title. It then calls initInfoPanel, which adds a package-name row and
 * a version row to infoPanel. raiseOnOpen reads the log through TaskHarmonyNextService, keyed by
 * the inherited title, and fills those two fields plus the base name, owner, time and log fields.
 * Because it writes to fields that only initInfoPanel creates, it must not run before the
 * constructor finishes.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyNextTaskLogResult;
import com.qihoo.jiagu.db.dao2.TaskHarmonyNextService;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class HarmonyNextTaskLogPanel extends TaskDetailPanel {
    /**
     * Created in initInfoPanel. raiseOnOpen assumes both are non-null.
     */
    private StyledTextField packageNameField;
    private StyledTextField versionField;

    @Override
    protected void raiseOnOpen() {
        CustomHarmonyNextTaskLogResult taskLog;
        // If no log is found, every field keeps its current text. The file MD5 goes into the
        // inherited ownerField.
        if ((taskLog = TaskHarmonyNextService.getInstance().getTaskLog(title)) != null) {
            nameField.setText(taskLog.getFileName());
            packageNameField.setText(taskLog.getPackageName());
            versionField.setText(taskLog.getVersion());
            ownerField.setText(taskLog.getFileMd5());
            timeField.setText(taskLog.getSubmitDate());
            logArea.setText(taskLog.getContent());
        }
    }

    @Override
    public void showDetail(String taskKey) {
        super.showDetail(taskKey);
    }

    public HarmonyNextTaskLogPanel() {
        // Base setup comes first, then the title, then initInfoPanel, which adds to infoPanel
        // using panelInsets.
        init();
        setTitleText(BaseVipInfo.decodeXorString(""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();

        JLabel packageNameLabel = new JLabel(HttpRequestClient.decode(""));
        GridBagConstraints gbc_packageNameLabel = new GridBagConstraints();
        // 5 >> 2 is 1, which is GridBagConstraints.BOTH. Every fill expression in this method,
        // including 3 & 5, evaluates to 1.
        gbc_packageNameLabel.fill = +(5 >> 2);
        gbc_packageNameLabel.insets = panelInsets;
        gbc_packageNameLabel.gridx = 1;
        gbc_packageNameLabel.gridy = 3;
        infoPanel.add(packageNameLabel, gbc_packageNameLabel);

        packageNameField = new StyledTextField();
        // Both editable flags here are false, since 5 >> 3 and 3 >> 2 are each 0.
        packageNameField.setEditable(+(5 >> 3) == 1);
        packageNameField.setBackground(Color.white);
        GridBagConstraints gbc_packageNameField = new GridBagConstraints();
        gbc_packageNameField.fill = +(5 >> 2);
        gbc_packageNameField.insets = panelInsets;
        gbc_packageNameField.gridx = 2;
        gbc_packageNameField.gridy = 3;
        infoPanel.add(packageNameField, gbc_packageNameField);
        // Ten columns sets the field's preferred width. The fill of 1 still lets the grid stretch
        // it.
        packageNameField.setColumns(10);

        JLabel versionLabel = new JLabel(BaseVipInfo.decodeXorString(""));
        GridBagConstraints gbc_versionLabel = new GridBagConstraints();
        gbc_versionLabel.fill = +(5 >> 2);
        gbc_versionLabel.insets = panelInsets;
        gbc_versionLabel.gridx = 4;
        gbc_versionLabel.gridy = 2;
        infoPanel.add(versionLabel, gbc_versionLabel);

        versionField = new StyledTextField();
        versionField.setEditable(+(3 >> 2) == 1);
        versionField.setBackground(Color.white);
        versionField.setColumns(10);
        GridBagConstraints gbc_versionField = new GridBagConstraints();
        gbc_versionField.fill = +(3 & 5);
        gbc_versionField.insets = panelInsets;
        gbc_versionField.gridx = 5;
        // 5 >> 1 is 2, so the version field shares row 2 with its label, one column to the right
        // at column 5.
        gbc_versionField.gridy = +(5 >> 1);
        infoPanel.add(versionField, gbc_versionField);
    }
}
