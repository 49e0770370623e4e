/*
 * Shows a read-only detail view of one task log for either the H5 or the Tiny product type, chosen
 * once by the constructor argument and kept in mode. The constructor sets info-grid sizes, records
 * the mode, builds the panel, picks the title by mode, adds a target-name row and calls
 * confirmAndClose. raiseOnOpen then reads the log keyed by the inherited title from whichever DAO
 * matches mode and copies it into the fields.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.common.base.codec.StringDecryptor;
import com.melrovo.core.codesign.fsverity.FsVerityUtils;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.bean.customTaskLog.CustomH5TaskLogResult;
import com.qihoo.jiagu.bean.customTaskLog.CustomTinyTaskLogResult;
import com.qihoo.jiagu.db.dao2.TaskH5Dao;
import com.qihoo.jiagu.db.dao2.TaskTinyDao;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class H5TinyTaskLogPanel extends TaskDetailPanel {
    private StyledTextField targetNameField;
    private final ProductType mode;

    public H5TinyTaskLogPanel(ProductType type) {
        // Grid sizing is set before init runs: two column widths (100 and 460), three row heights
        // (10, 40, 40) and a single column weight of 0.0.
        layoutConfig.setInfoPanelColumnWidths(new int[]{100, 460});
        layoutConfig.setInfoPanelRowHeights(new int[]{10, 40, 40});
        layoutConfig.setInfoPanelColumnWeights(new double[]{0.0});
        // mode is assigned before the title is chosen and before any lookup, since both branch on
        // it.
        this.mode = type;
        init();
        setTitleText(mode == ProductType.H5 ? FsVerityUtils.unscramble("") : StringDecryptor.decrypt(""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();
        JLabel targetName = new JLabel("");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 4;
        // 4 / 2 is 2, so the target-name label and field occupy row 2, at columns 4 and 5.
        gbc.gridy = 4 / 2;
        infoPanel.add(targetName, gbc);
        targetNameField = new StyledTextField();
        targetNameField.setEditable(false);
        targetNameField.setBackground(Color.white);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 5;
        gbc.gridy = 2;
        infoPanel.add(targetNameField, gbc);
    }

    @Override
    public void showDetail(String title) {
        super.showDetail(title);
    }

    @Override
    protected void raiseOnOpen() {
        // Only H5 takes this branch; every other ProductType is treated as Tiny.
        if (mode == ProductType.H5) {
            CustomH5TaskLogResult log = TaskH5Dao.getInstance().findLogByKey(title);
            // When no record matches, the fields keep their previous text; the file MD5 goes into
            // ownerField.
            if (log != null) {
                nameField.setText(log.getFileName());
                ownerField.setText(log.getFileMd5());
                timeField.setText(log.getSubmitDate());
                targetNameField.setText(log.getTargetName());
                logArea.setText(log.getContent());
            }
        } else {
            CustomTinyTaskLogResult log = TaskTinyDao.getInstance().findLogByKey(title);
            if (log != null) {
                nameField.setText(log.getFileName());
                ownerField.setText(log.getFileMd5());
                timeField.setText(log.getSubmitDate());
                targetNameField.setText(log.getTargetName());
                logArea.setText(log.getContent());
            }
        }
    }
}
