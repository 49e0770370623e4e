/*
 * Shows a read-only detail view of one Harmony task log. The constructor builds the inherited
 * panel, sets a title, adds package-name and version rows to the info grid, and calls
 * confirmAndClose. raiseOnOpen fetches the record keyed by the inherited title and copies its file
 * name, package, version, file MD5, submit date and content into the fields. The two added fields
 * exist only after initInfoPanel has run.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyTaskLogResult;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;
import com.qihoo.jiagu.db.dao2.HarmonyTaskService;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class HarmonyTaskLogPanel extends TaskDetailPanel {
    private StyledTextField packageNameField;
    private StyledTextField versionField;

    @Override
    public void showDetail(String title) {
        super.showDetail(title);
    }

    @Override
    protected void raiseOnOpen() {
        // When no record matches, the fields keep their previous text.
        CustomHarmonyTaskLogResult log = HarmonyTaskService.getInstance().findHarmonyLog(title);
        if (log != null) {
            nameField.setText(log.getFileName());
            packageNameField.setText(log.getPackageName());
            versionField.setText(log.getVersion());
            // ownerField receives the file MD5.
            ownerField.setText(log.getFileMd5());
            timeField.setText(log.getSubmitDate());
            logArea.setText(log.getContent());
        }
    }

    public HarmonyTaskLogPanel() {
        init();
        setTitleText(LCUpload.decode(""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();
        JLabel label1 = new JLabel(ListUtils.decodeString(""));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 1;
        // 6 / 2 here and 12 / 4 below both give row 3, so the package label and field line up at
        // columns 1 and 2.
        gbc.gridy = 6 / 2;
        infoPanel.add(label1, gbc);
        packageNameField = new StyledTextField();
        packageNameField.setEditable(false);
        packageNameField.setBackground(Color.white);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 2;
        gbc.gridy = 12 / 4;
        infoPanel.add(packageNameField, gbc);
        // Preferred width of 10 columns, the same as the version field.
        packageNameField.setColumns(10);
        JLabel label2 = new JLabel(LCUpload.decode(""));
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 4;
        // 10 / 5 is 2, so the version pair sits on row 2 at columns 4 and 5.
        gbc.gridy = 10 / 5;
        infoPanel.add(label2, gbc);
        versionField = new StyledTextField();
        versionField.setEditable(false);
        versionField.setBackground(Color.white);
        versionField.setColumns(10);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 5;
        gbc.gridy = 10 / 5;
        infoPanel.add(versionField, gbc);
    }
}
