/*
 * Hosts the Android SDK task view as one card of a LayoutPanel and builds it lazily: the first
 * setPanelIndex call runs buildLayout, which adds a toggle button to the content panel and an
 * AndroidSdkTablePanel to the card panel. Selecting index 0 reports the tab event, shows that card
 * and selects the toggle. The refresh, delete, detail and open-folder actions forward to the table
 * panel only while the toggle is selected. Task updates received as a TaskSdkListener are passed
 * straight through to the table panel.
 */
package com.qihoo.jiagu.ui.androidsdk;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.melrovo.core.sign.model.SigningData;
import com.qihoo.jiagu.ReportEvents;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.events.TaskSdkListener;
import com.qihoo.jiagu.ui.StyledToggleButton;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.LayoutPanel;
import com.qihoo.jiagu.ui.androidsdk.table.AndroidSdkTablePanel;

import java.awt.GridBagConstraints;

public class AndroidSdkPanel extends LayoutPanel implements TaskSdkListener {

    private StyledToggleButton sdkCheckBox;
    private static final String CARD_NAME = "AndroidSdkPanel";
    private boolean initialized = false;
    private AndroidSdkTablePanel taskPanel;

    public AndroidSdkPanel(final MainFrame frame) {
        super();
        this.model = frame;
        // These layout parameters are set in the constructor, before any layout exists, because
        // this class builds its layout later from setPanelIndex.
        this.layoutParams.replace(SigningData.decodeString(""), new int[]{10, 42, 452, 10});
        this.layoutParams.replace(LogIos.decode(""), new double[]{0.0d, 0.0d, 1.0d, 0.0d});
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        final FlatSVGIcon checkIcon = SvgIcons.createSvgIcon(SigningData.decodeString(""), 28);
        // Both boolean arguments evaluate to true.
        this.sdkCheckBox = new StyledToggleButton("", checkIcon, 1 != 0, 1 == 1);

        final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = 1;
        // gridx is 2 & 5 = 0 and gridy is 5 >> 2 = 1, so the toggle goes in column 0, row 1 of the
        // content panel.
        gridBagConstraints1.gridx = 2 & 5;
        gridBagConstraints1.gridy = 5 >> 2;
        this.contentPanel.add(this.sdkCheckBox, gridBagConstraints1);

        this.sdkCheckBox.addActionListener(event -> {
            setPanelIndex(0);
        });

        this.taskPanel = new AndroidSdkTablePanel(this.model);
        cardPanel.add(this.taskPanel, CARD_NAME);

        // Set last so that setPanelIndex does not build again. taskPanel is null until this method
        // runs, so refresh, deleteTask, showDetail, openFolder and onTaskSdk all need
        // setPanelIndex to have been called once.
        initialized = 1 == 1;

    }

    @Override
    public void setPanelIndex(final int index) {
        // the layout is built lazily on first display
        if (!initialized) {
            buildLayout();
        }

        if (index == 0) {
            ReportUtil.report(ReportEvents.ANDROID_SDK_TAB);
            cardLayout.show(cardPanel, CARD_NAME);
            // (4 ^ 5) is 1, so the toggle is always selected when this card is shown; this makes
            // the toggle-guarded actions below take effect.
            sdkCheckBox.setSelected((4 ^ 5) != 0);
        }
    }

    public void refresh() {
        if (this.sdkCheckBox.isSelected()) {
            ReportUtil.report(ReportEvents.ANDROID_SDK_REFRESH);
            taskPanel.refreshTable();
        }
    }

    public void deleteTask() {
        if (this.sdkCheckBox.isSelected()) {
            ReportUtil.report(ReportEvents.ANDROID_SDK_DELETE);
            // retryTask in the table panel deletes the selected row's task through the task
            // handler.
            this.taskPanel.retryTask();
        }
    }

    public void showDetail() {
        if (this.sdkCheckBox.isSelected()) {
            ReportUtil.report(ReportEvents.ANDROID_SDK_DETAIL);
            this.taskPanel.showTaskInfo();
        }
    }

    public void openFolder() {
        if (this.sdkCheckBox.isSelected()) {
            ReportUtil.report(ReportEvents.ANDROID_SDK_OPEN_FOLDER);
            this.taskPanel.openContainingFolder();
        }
    }


    @Override
    public void onTaskSdk(TaskAndroidSdk task) {
        this.taskPanel.onTaskSdk(task);
    }

}
