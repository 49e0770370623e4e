package com.qihoo.jiagu.ui.apk2;

import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.bean.states.ProtectState;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.ui.StyledToggleButton;
import com.qihoo.jiagu.ui.apk.task.TaskApkPanel;
import com.qihoo.jiagu.ui.filedrop.FileDropPanel;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui2.page.task.aab.FileTaskPanel;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.GridBagConstraints;

/**
 * APK and AAB protection tab: one task table per package type, switched by the two buttons on the left.
 */
public class ApkJiaguPanel extends FileDropPanel {
    private static final String APK_CARD_NAME = "TaskApkPanel";
    private static final String AAB_CARD_NAME = "FileTaskPanel";
    private StyledToggleButton apkRadio;
    private StyledToggleButton aabRadio;
    private TaskApkPanel apkPanel;
    private FileTaskPanel aabPanel;

    public ApkJiaguPanel(MainFrame frame) {
        this.model = frame;
        this.layoutParams.replace(AssetsInfo.decodeString(""), new int[]{10, 42, 42, 410, 10});
        this.layoutParams.replace(ProtectState.decodeText(""), new double[]{0.0, 0.0, 0.0, 1.0, 0.0});
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        apkRadio = new StyledToggleButton("", SvgIcons.createSvgIcon("", 28), true, true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        contentPanel.add(apkRadio, gridBagConstraints);
        apkRadio.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            setPanelIndex(0);
        });
        aabRadio = new StyledToggleButton("", SvgIcons.createSvgIcon("", 28), false, true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        contentPanel.add(aabRadio, gridBagConstraints);
        aabRadio.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            setPanelIndex(1);
        });
        apkPanel = new TaskApkPanel(model);
        cardPanel.add(apkPanel, APK_CARD_NAME);
        aabPanel = new FileTaskPanel(model);
        cardPanel.add(aabPanel, AAB_CARD_NAME);
        ready = true;
    }

    @Override
    public void setPanelIndex(int panelIndex) {
        if (!ready) {
            buildLayout();
        }
        switch (panelIndex) {
            case 0:
                cardLayout.show(cardPanel, APK_CARD_NAME);
                apkRadio.setSelected(true);
                aabRadio.setSelected(false);
                break;
            case 1:
                cardLayout.show(cardPanel, AAB_CARD_NAME);
                apkRadio.setSelected(false);
                aabRadio.setSelected(true);
                break;
            default:
                break;
        }
    }

    private BasePanel selectedPanel() {
        if (aabRadio != null && aabRadio.isSelected()) {
            return aabPanel;
        }
        if (apkRadio != null && apkRadio.isSelected()) {
            return apkPanel;
        }
        return null;
    }

    @Override
    public void onFilesLoaded() {
        BasePanel panel = selectedPanel();
        if (panel != null) {
            panel.showTaskInfo();
        }
    }

    @Override
    public void initComponents() {
        BasePanel panel = selectedPanel();
        if (panel != null) {
            panel.refreshTable();
        }
    }

    @Override
    public void refresh() {
        BasePanel panel = selectedPanel();
        if (panel != null) {
            panel.openContainingFolder();
        }
    }

    @Override
    public void updateLayout() {
        BasePanel panel = selectedPanel();
        if (panel != null) {
            panel.retryTask();
        }
    }
}
