/*
 * Shows the stored log of one APK task in a read-only detail panel. On top of the base detail
 * grid, initInfoPanel adds three rows: package name at row 3 in columns 1 and 2, version at row 2
 * in columns 4 and 5, and signing MD5 at row 3 in columns 4 and 5. raiseOnOpen fetches the log
 * through ApkTaskService, keyed by the inherited title. It fills these fields together with the
 * base name, owner, time and log fields, so it depends on initInfoPanel having created them.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.base.util.text.ParamNames;
import com.qihoo.jiagu.bean.customTaskLog.CustomApkTaskLogResult;
import com.qihoo.jiagu.db.dao2.ApkTaskService;
import com.qihoo.jiagu.progress.AbstractProgressQuery;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class ApkTaskLogPanel extends TaskDetailPanel {
    /**
     * All three fields are null until initInfoPanel runs. raiseOnOpen dereferences each of them.
     */
    private StyledTextField signMd5Field;
    private StyledTextField versionField;
    private StyledTextField packageNameField;

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();

        JLabel packageNameLabel = new JLabel(AbstractProgressQuery.decode(""));
        GridBagConstraints gbc_packageNameLabel = new GridBagConstraints();
        gbc_packageNameLabel.fill = GridBagConstraints.BOTH;
        gbc_packageNameLabel.insets = panelInsets;
        gbc_packageNameLabel.gridx = 1;
        gbc_packageNameLabel.gridy = 3;
        infoPanel.add(packageNameLabel, gbc_packageNameLabel);

        packageNameField = new StyledTextField();
        // 5 >> 3 is 0, so the condition is false and the package field cannot be edited.
        packageNameField.setEditable(+(5 >> 3) == 1);
        packageNameField.setBackground(Color.white);
        GridBagConstraints gbc_packageNameField = new GridBagConstraints();
        gbc_packageNameField.fill = GridBagConstraints.BOTH;
        gbc_packageNameField.insets = panelInsets;
        // 5 >> 1 is 2, which places the field in column 2, beside its label in column 1 on row 3.
        gbc_packageNameField.gridx = +(5 >> 1);
        gbc_packageNameField.gridy = 3;
        infoPanel.add(packageNameField, gbc_packageNameField);

        JLabel versionLabel = new JLabel(ParamNames.getParamName(""));
        GridBagConstraints gbc_versionLabel = new GridBagConstraints();
        gbc_versionLabel.fill = GridBagConstraints.BOTH;
        gbc_versionLabel.insets = panelInsets;
        gbc_versionLabel.gridx = 4;
        gbc_versionLabel.gridy = +(5 >> 1);
        infoPanel.add(versionLabel, gbc_versionLabel);

        versionField = new StyledTextField();
        // 2 ^ 1 is 3, not 1, so the version field is read-only as well.
        versionField.setEditable((2 ^ 1) == 1);
        versionField.setBackground(Color.white);
        GridBagConstraints gbc_versionField = new GridBagConstraints();
        // 5 >> 2 is 1, the value of GridBagConstraints.BOTH, the same fill the neighbouring cells
        // name directly.
        gbc_versionField.fill = +(5 >> 2);
        gbc_versionField.insets = panelInsets;
        gbc_versionField.gridx = 5;
        gbc_versionField.gridy = 2;
        infoPanel.add(versionField, gbc_versionField);

        JLabel signMd5Label = new JLabel(AbstractProgressQuery.decode(""));
        GridBagConstraints gbc_signMd5Label = new GridBagConstraints();
        gbc_signMd5Label.fill = GridBagConstraints.BOTH;
        gbc_signMd5Label.insets = panelInsets;
        gbc_signMd5Label.gridx = 4;
        gbc_signMd5Label.gridy = 3;
        infoPanel.add(signMd5Label, gbc_signMd5Label);

        signMd5Field = new StyledTextField();
        // 3 >> 2 is 0, so the signing MD5 is shown read-only.
        signMd5Field.setEditable(+(3 >> 2) == 1);
        signMd5Field.setBackground(Color.white);
        // Alignment 2 is SwingConstants.LEFT, so the hash lines up from its first character.
        signMd5Field.setHorizontalAlignment(2);
        GridBagConstraints gbc_signMd5Field = new GridBagConstraints();
        gbc_signMd5Field.fill = GridBagConstraints.BOTH;
        gbc_signMd5Field.insets = panelInsets;
        gbc_signMd5Field.gridx = 5;
        gbc_signMd5Field.gridy = 3;
        infoPanel.add(signMd5Field, gbc_signMd5Field);
    }

    @Override
    public void showDetail(String taskKey) {
        super.showDetail(taskKey);
    }

    public ApkTaskLogPanel() {
        init();
        // Same build order as the other task log panels: base init, title, extra info rows, then
        // confirmAndClose.
        setTitleText(ParamNames.getParamName(""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    protected void raiseOnOpen() {
        CustomApkTaskLogResult taskLog;
        // The inherited title doubles as the lookup key. When no log is found, every field keeps
        // its previous text.
        if ((taskLog = ApkTaskService.getInstance().findApkLog(title)) != null) {
            nameField.setText(taskLog.getFileName());
            packageNameField.setText(taskLog.getPackageName());
            versionField.setText(taskLog.getVersion());
            ownerField.setText(taskLog.getFileMd5());
            timeField.setText(taskLog.getSubmitDate());
            signMd5Field.setText(taskLog.getSignMd5());
            // 3 & 4 is 0. After setText, the caret moves back to the start so the beginning of the
            // MD5 stays in view when the hash is wider than the field.
            signMd5Field.setCaretPosition(+(3 & 4));
            logArea.setText(taskLog.getContent());
        }
    }
}
