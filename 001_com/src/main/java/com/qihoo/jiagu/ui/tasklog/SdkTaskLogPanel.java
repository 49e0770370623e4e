/*
 * Shows the stored log of one Android SDK task, with four extra read-only rows: SDK name, version,
 * SDK class, and an SDK note on row 4. The constructor first sets row heights and column widths on
 * the inherited layoutConfig. It then runs the base init, sets the title, calls initInfoPanel, and
 * ends with confirmAndClose. raiseOnOpen looks up the log through TaskAndroidSdkRepository, keyed
 * by the inherited title, and copies its eight values into the base and local fields. Those fields
 * exist only after initInfoPanel has run.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.qihoo.jiagu.bean.customTaskLog.CustomAndroidSdkTaskLogResult;
import com.qihoo.jiagu.db.dao2.TaskAndroidSdkRepository;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class SdkTaskLogPanel extends TaskDetailPanel {
    /**
     * All four fields are created in initInfoPanel and stay null before it. raiseOnOpen writes to
     * each without a check.
     */
    private StyledTextField sdkNoteField;
    private StyledTextField sdkNameField;
    private StyledTextField sdkClassField;
    private StyledTextField versionField;

    @Override
    public void showDetail(String taskKey) {
        super.showDetail(taskKey);
    }

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();

        JLabel sdkNameLabel = new JLabel("");
        GridBagConstraints gbc_sdkNameLabel = new GridBagConstraints();
        gbc_sdkNameLabel.fill = GridBagConstraints.BOTH;
        gbc_sdkNameLabel.insets = panelInsets;
        gbc_sdkNameLabel.gridx = 4;
        // 5 >> 1 is 2, so the SDK name row sits at row 2, with the label in column 4 and the field
        // in column 5.
        gbc_sdkNameLabel.gridy = +(5 >> 1);
        infoPanel.add(sdkNameLabel, gbc_sdkNameLabel);

        sdkNameField = new StyledTextField();
        // Every editable flag in this method is false: 3 >> 2 and 5 >> 3 are 0, and 2 ^ 1 is 3.
        sdkNameField.setEditable(+(3 >> 2) == 1);
        sdkNameField.setBackground(Color.white);
        sdkNameField.setColumns(10);
        GridBagConstraints gbc_sdkNameField = new GridBagConstraints();
        gbc_sdkNameField.fill = GridBagConstraints.BOTH;
        gbc_sdkNameField.insets = panelInsets;
        gbc_sdkNameField.gridx = 5;
        gbc_sdkNameField.gridy = 2;
        infoPanel.add(sdkNameField, gbc_sdkNameField);

        JLabel versionLabel = new JLabel(AsdkNameInfo.decodeString(""));
        GridBagConstraints gbc_versionLabel = new GridBagConstraints();
        gbc_versionLabel.fill = GridBagConstraints.BOTH;
        gbc_versionLabel.insets = panelInsets;
        gbc_versionLabel.gridx = 1;
        gbc_versionLabel.gridy = 3;
        infoPanel.add(versionLabel, gbc_versionLabel);

        versionField = new StyledTextField();
        versionField.setEditable((2 ^ 1) == 1);
        versionField.setBackground(Color.white);
        versionField.setColumns(10);
        GridBagConstraints gbc_versionField = new GridBagConstraints();
        // (1 + 1 + 1) >> 1 is 1, GridBagConstraints.BOTH, and gridx 5 >> 1 is 2. The version field
        // therefore lands at row 3, column 2, next to its label in column 1.
        gbc_versionField.fill = (1 + 1 + 1) >> 1;
        gbc_versionField.insets = panelInsets;
        gbc_versionField.gridx = +(5 >> 1);
        gbc_versionField.gridy = 3;
        infoPanel.add(versionField, gbc_versionField);

        JLabel sdkClassLabel = new JLabel(ListUtils.decodeString(""));
        GridBagConstraints gbc_sdkClassLabel = new GridBagConstraints();
        gbc_sdkClassLabel.fill = GridBagConstraints.BOTH;
        gbc_sdkClassLabel.insets = panelInsets;
        gbc_sdkClassLabel.gridx = 4;
        gbc_sdkClassLabel.gridy = 3;
        infoPanel.add(sdkClassLabel, gbc_sdkClassLabel);

        sdkClassField = new StyledTextField();
        sdkClassField.setEditable(+(5 >> 3) == 1);
        sdkClassField.setBackground(Color.white);
        GridBagConstraints gbc_sdkClassField = new GridBagConstraints();
        gbc_sdkClassField.fill = GridBagConstraints.BOTH;
        gbc_sdkClassField.insets = panelInsets;
        gbc_sdkClassField.gridx = 5;
        gbc_sdkClassField.gridy = 3;
        infoPanel.add(sdkClassField, gbc_sdkClassField);
        // Columns are set after the add here, unlike the other fields. This only changes the
        // preferred width.
        sdkClassField.setColumns(10);

        JLabel sdkNoteLabel = new JLabel("");
        GridBagConstraints gbc_sdkNoteLabel = new GridBagConstraints();
        gbc_sdkNoteLabel.fill = GridBagConstraints.BOTH;
        gbc_sdkNoteLabel.insets = panelInsets;
        gbc_sdkNoteLabel.gridx = 1;
        gbc_sdkNoteLabel.gridy = 4;
        infoPanel.add(sdkNoteLabel, gbc_sdkNoteLabel);

        sdkNoteField = new StyledTextField();
        sdkNoteField.setEditable(+(3 >> 2) == 1);
        sdkNoteField.setBackground(Color.white);
        sdkNoteField.setColumns(10);
        GridBagConstraints gbc_sdkNoteField = new GridBagConstraints();
        // 3 & 5 is 1, GridBagConstraints.BOTH.
        gbc_sdkNoteField.fill = +(3 & 5);
        gbc_sdkNoteField.insets = panelInsets;
        // 3 & -1 is 3, and 1 ^ 3 is 2. The note field sits in column 2 of row 4, to the right of
        // its label in column 1.
        gbc_sdkNoteField.gridx = 1 ^ +((3 & -1) & 3);
        gbc_sdkNoteField.gridy = 4;
        infoPanel.add(sdkNoteField, gbc_sdkNoteField);
    }

    public SdkTaskLogPanel() {
        // 调整布局尺寸
        layoutConfig.setInfoPanelRowHeights(new int[]{10, 40, 40, 40, 40});
        layoutConfig.setInfoPanelColumnWidths(new int[]{130, 390});
        layoutConfig.setDetailPanelColumnWidths(new int[]{390});
        init();
        setTitleText(ListUtils.decodeString(""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    protected void raiseOnOpen() {
        CustomAndroidSdkTaskLogResult taskLog;
        // A null log leaves all fields untouched. Otherwise the file MD5 is shown in the inherited
        // ownerField, and the SDK name, version, class and note fill the local fields.
        if ((taskLog = TaskAndroidSdkRepository.getInstance().findSdkTaskLogByKey(title)) != null) {
            nameField.setText(taskLog.getFileName());
            ownerField.setText(taskLog.getFileMd5());
            sdkNameField.setText(taskLog.getSdkName());
            versionField.setText(taskLog.getVersion());
            sdkClassField.setText(taskLog.getSdkClass());
            timeField.setText(taskLog.getSubmitDate());
            sdkNoteField.setText(taskLog.getSdkNote());
            logArea.setText(taskLog.getContent());
        }
    }
}
