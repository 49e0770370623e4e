package com.qihoo.jiagu.ui.bind;

import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.bean.states.ProtectState;
import com.qihoo.jiagu.ui.StyledToggleButton;
import com.qihoo.jiagu.ui.filedrop.FileDropPanel;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.GridBagConstraints;

/**
 * iOS protection tab holding the iOS task table.
 */
public class AccountBindPanel extends FileDropPanel {
    private static final String CARD_NAME = "IosTaskPanel";
    private StyledToggleButton iosRadio;
    private IosTaskPanel taskPanel;

    public AccountBindPanel(MainFrame frame) {
        this.model = frame;
        this.layoutParams.replace(AssetsInfo.decodeString(""), new int[]{10, 42, 452, 10});
        this.layoutParams.replace(ProtectState.decodeText(""), new double[]{0.0, 0.0, 1.0, 0.0});
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        iosRadio = new StyledToggleButton("", SvgIcons.createSvgIcon("", 28), true, true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        contentPanel.add(iosRadio, gridBagConstraints);
        iosRadio.addActionListener(e -> setPanelIndex(0));
        taskPanel = new IosTaskPanel(model);
        cardPanel.add(taskPanel, CARD_NAME);
        ready = true;
    }

    @Override
    public void setPanelIndex(int panelIndex) {
        if (!ready) {
            buildLayout();
        }
        if (panelIndex == 0) {
            cardLayout.show(cardPanel, CARD_NAME);
            iosRadio.setSelected(true);
        }
    }

    @Override
    public void onFilesLoaded() {
        if (ready) {
            taskPanel.showTaskInfo();
        }
    }

    @Override
    public void initComponents() {
        if (ready) {
            taskPanel.refreshTable();
        }
    }

    @Override
    public void refresh() {
        if (ready) {
            taskPanel.openContainingFolder();
        }
    }

    @Override
    public void updateLayout() {
        if (ready) {
            taskPanel.retryTask();
        }
    }
}
