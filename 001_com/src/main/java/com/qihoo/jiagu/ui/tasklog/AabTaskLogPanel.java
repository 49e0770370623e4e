/*
 * Shows a read-only detail view of one AAB task log. The constructor builds the inherited panel,
 * sets a title, adds package, version and signature-MD5 rows to the info grid, and calls
 * confirmAndClose. raiseOnOpen then fetches the record keyed by the inherited title and copies its
 * values into the fields. The three added fields are assigned only in initInfoPanel, so
 * raiseOnOpen relies on the constructor having run it first.
 */
package com.qihoo.jiagu.ui.tasklog;

import com.b.b.binary.Envelope;
import com.qihoo.jiagu.bean.customTaskLog.CustomAabTaskLogResult;
import com.qihoo.jiagu.db.dao2.AabTaskService;
import com.qihoo.jiagu.ui.commit.TaskDetailPanel;
import com.qihoo.jiagu.ui.StyledTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class AabTaskLogPanel extends TaskDetailPanel {
    private StyledTextField packageNameField;
    private StyledTextField versionField;
    private StyledTextField signMd5Field;

    public AabTaskLogPanel() {
        init();
        setTitleText(Envelope.unscramble(""));
        initInfoPanel();
        confirmAndClose();
    }

    @Override
    protected void raiseOnOpen() {
        // Looks the record up by the inherited title; when none matches, every field keeps
        // whatever text it held before.
        CustomAabTaskLogResult log = AabTaskService.getInstance().findAabLog(title);
        if (log != null) {
            nameField.setText(log.getFileName());
            packageNameField.setText(log.getPackageName());
            versionField.setText(log.getVersion());
            // The owner field shows the file MD5, not an owner name.
            ownerField.setText(log.getFileMd5());
            timeField.setText(log.getSubmitDate());
            signMd5Field.setText(log.getSignMd5());
            // Moves the caret to the start so a long signature hash shows its beginning rather
            // than the end where setText may leave it.
            signMd5Field.setCaretPosition(0);
            logArea.setText(log.getContent());
        }
    }

    @Override
    public void showDetail(String title) {
        // Only delegates; the inherited behaviour is unchanged.
        super.showDetail(title);
    }

    @Override
    protected void initInfoPanel() {
        super.initInfoPanel();
        JLabel label1 = new JLabel(com.qihoo.jiagu.http.common.HeaderKeys.decode(""));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 1;
        // 12 / 4 is 3, so the package label and field share row 3 with the signature pair, at
        // columns 1 and 2.
        gbc.gridy = 12 / 4;
        infoPanel.add(label1, gbc);
        packageNameField = new StyledTextField();
        // 1 % 1 is 0, so this passes false and the field is read-only like the others.
        packageNameField.setEditable(1 % 1 != 0);
        packageNameField.setBackground(Color.white);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 2;
        gbc.gridy = 12 / 4;
        infoPanel.add(packageNameField, gbc);
        // 31 - 21 gives a preferred width of 10 columns, matching the version and signature
        // fields.
        packageNameField.setColumns(31 - 21);
        JLabel label2 = new JLabel(Envelope.unscramble(""));
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 4;
        // 6 / 3 is 2, so the version pair sits on row 2 at columns 4 and 5.
        gbc.gridy = 6 / 3;
        infoPanel.add(label2, gbc);
        versionField = new StyledTextField();
        versionField.setEditable(false);
        versionField.setBackground(Color.white);
        versionField.setColumns(10);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 5;
        gbc.gridy = 6 / 3;
        infoPanel.add(versionField, gbc);
        JLabel label3 = new JLabel(com.qihoo.jiagu.http.common.HeaderKeys.decode(""));
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 4;
        gbc.gridy = 12 / 4;
        infoPanel.add(label3, gbc);
        signMd5Field = new StyledTextField();
        // 3 >> 2 is 0, so the signature field is also read-only.
        signMd5Field.setEditable(3 >> 2 != 0);
        signMd5Field.setBackground(Color.white);
        signMd5Field.setColumns(10);
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = panelInsets;
        gbc.gridx = 5;
        gbc.gridy = 12 / 4;
        infoPanel.add(signMd5Field, gbc);
    }
}
