/*
 * Shows a read-only detail view of one iOS task log. The constructor builds the inherited panel,
 * sets a title, adds package-name and version rows, and calls confirmAndClose. raiseOnOpen then
 * looks up the record keyed by the inherited title and fills the fields, relying on initInfoPanel
 * having created the two added ones.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.qihoo.jiagu.bean.customTaskLog.CustomIosTaskLogResult;
import com.qihoo.jiagu.db.dao2.TaskIosDao;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class IosTaskLogPanel extends TaskDetailPanel {
    private StyledTextField packageNameField;
    private StyledTextField versionField;

    public IosTaskLogPanel() {
        init();
        setTitleText(LogTiny.decode(""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    public void showDetail(String title) {
        // Only delegates to the inherited showDetail.
        super.showDetail(title);
    }

    @Override
    protected void raiseOnOpen() {
        // A missing record leaves all fields unchanged; the file MD5 goes into ownerField.
        CustomIosTaskLogResult log = TaskIosDao.getInstance().findTaskLog(title);
        if (log != null) {
            nameField.setText(log.getFileName());
            packageNameField.setText(log.getPackageName());
            versionField.setText(log.getVersion());
            ownerField.setText(log.getFileMd5());
            timeField.setText(log.getSubmitDate());
            logArea.setText(log.getContent());
        }
    }

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();
        JLabel packageNameLabel = new JLabel(TaskHarmonyNext.decodeXor(""));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 4;
        // 4 / 2 is 2, so unlike the other log panels here, the package pair is on row 2 at columns
        // 4 and 5.
        gbc.gridy = 4 / 2;
        infoPanel.add(packageNameLabel, gbc);
        packageNameField = new StyledTextField();
        // 1 % 1 is 0, so false is passed and the field is read-only.
        packageNameField.setEditable(1 % 1 != 0);
        packageNameField.setBackground(Color.white);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 5;
        gbc.gridy = 4 / 2;
        infoPanel.add(packageNameField, gbc);
        JLabel versionLabel = new JLabel(LogTiny.decode(""));
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 1;
        // 6 / 2 is 3, so the version pair takes row 3 at columns 1 and 2.
        gbc.gridy = 6 / 2;
        infoPanel.add(versionLabel, gbc);
        versionField = new StyledTextField();
        versionField.setEditable(false);
        versionField.setBackground(Color.white);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 2;
        gbc.gridy = 6 / 2;
        infoPanel.add(versionField, gbc);
    }
}
