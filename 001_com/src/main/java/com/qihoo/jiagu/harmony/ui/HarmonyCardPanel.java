/*
 * Hosts two task panels in a card layout and forwards each inherited action to the panel that
 * matches the selected toggle button. The toggles and the cards are created in buildLayout, and
 * setPanelIndex runs that method on its first call. For index 0 or 1, setPanelIndex then shows the
 * matching card and selects one toggle while clearing the other. Each action (show log, refresh,
 * add file, open folder, retry) reports an event and then calls the matching operation on the
 * selected panel. The mapping crosses the names: harmonyRadio drives harmonyNextPanel, and
 * nextRadio drives harmonyPanel.
 */
package com.qihoo.jiagu.harmony.ui;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.qihoo.jiagu.ReportEvents;
import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.FileDropPanel;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.ui.StyledToggleButton;
import com.common.base.codec.StringDecryptor;

import java.awt.GridBagConstraints;
import java.io.File;

public class HarmonyCardPanel extends FileDropPanel {
    private static final String NEXT_CARD_NAME = "HarmonyNextJiaguPanel";
    private StyledToggleButton harmonyRadio;
    private TaskHarmonyPanel harmonyNextPanel;
    private StyledToggleButton nextRadio;
    private static final String HARMONY_CARD_NAME = "HarmonyJiaguPanel";
    private HarmonyTaskPanel harmonyPanel;

    @Override
    public void onFilesLoaded() {
        // Calls showTaskInfo on the panel of the selected toggle and does nothing when neither
        // toggle is selected. It reads fields that buildLayout creates, so buildLayout must have
        // run first.
        if (nextRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_VIEW_LOG);
            harmonyPanel.showTaskInfo();
        } else if (harmonyRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_NEXT_VIEW_LOG);
            harmonyNextPanel.showTaskInfo();
        }
    }

    @Override
    public void initComponents() {
        // Refreshes the table of the panel tied to the selected toggle, after reporting a refresh
        // event.
        if (nextRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_REFRESH);
            harmonyPanel.refreshTable();
        } else if (harmonyRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_NEXT_REFRESH);
            harmonyNextPanel.refreshTable();
        }
    }

    @Override
    protected void buildLayout() {
        // Adds the two toggles to column 0 of contentPanel, at grid rows 1 and 2, and then
        // registers the two task panels as cards.
        super.buildLayout();
        FlatSVGIcon harmonyIcon = SvgIcons.createSvgIcon(AssetsInfo.unscramble(""), 28);
        harmonyRadio = new StyledToggleButton("\u9e3f\u8499NEXT\u5e94\u7528\u52a0\u56fa", harmonyIcon, true, true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        contentPanel.add(harmonyRadio, gridBagConstraints);
        // Both listeners save client config 0 before switching. Index 0 shows the harmonyNextPanel
        // card and index 1 shows the harmonyPanel card.
        harmonyRadio.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            setPanelIndex(0);
        });
        FlatSVGIcon nextIcon = SvgIcons.createSvgIcon(StringDecryptor.decrypt(""), 28);
        nextRadio = new StyledToggleButton("\u9e3f\u8499\u5e94\u7528\u52a0\u56fa", nextIcon, false, true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        contentPanel.add(nextRadio, gridBagConstraints);
        nextRadio.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            setPanelIndex(1);
        });
        harmonyNextPanel = new TaskHarmonyPanel(model);
        cardPanel.add(harmonyNextPanel, NEXT_CARD_NAME);
        // harmonyPanel creates and starts its own task handler in its constructor, so it is built
        // once here.
        harmonyPanel = new HarmonyTaskPanel(model);
        cardPanel.add(harmonyPanel, HARMONY_CARD_NAME);
        // Marks the layout as built so that setPanelIndex does not run buildLayout again and add
        // the toggles and cards a second time.
        ready = true;
    }

    @Override
    public void handleFile(File file, int index) {
        // Only an index of 1 or below reports the add event; index 2, for example, adds the task
        // without reporting. The index is passed on as the attempt count, so in
        // HarmonyTaskPanel.addTask an index of 1 or more also skips the prerequisite check.
        boolean shouldReport = index <= 1;
        if (nextRadio.isSelected()) {
            if (shouldReport) {
                ReportUtil.report(ReportEvents.HARMONY_ADD_FILE);
            }
            harmonyPanel.addTask(file, index);
            return;
        }
        if (harmonyRadio.isSelected()) {
            if (shouldReport) {
                ReportUtil.report(ReportEvents.HARMONY_NEXT_ADD_FILE);
            }
            harmonyNextPanel.addTask(file, index);
        }
    }

    @Override
    public void refresh() {
        // Opens the folder of the selected row's file in the panel tied to the selected toggle.
        if (nextRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_OPEN_FOLDER);
            harmonyPanel.openContainingFolder();
        } else if (harmonyRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_NEXT_OPEN_FOLDER);
            harmonyNextPanel.openContainingFolder();
        }
    }

    @Override
    public void setPanelIndex(int panelIndex) {
        // Builds the layout on the first call so that the toggles exist before they are set below.
        if (!ready) {
            buildLayout();
        }
        // Any index other than 0 or 1 leaves both the card and the toggles unchanged.
        switch (panelIndex) {
            case 0:
                cardLayout.show(cardPanel, NEXT_CARD_NAME);
                nextRadio.setSelected(false);
                harmonyRadio.setSelected(true);
                break;
            case 1:
                // The tab event is reported only when switching to index 1.
                ReportUtil.report(ReportEvents.HARMONY_TAB_SELECTED);
                cardLayout.show(cardPanel, HARMONY_CARD_NAME);
                nextRadio.setSelected(true);
                harmonyRadio.setSelected(false);
                break;
        }
    }

    @Override
    public void updateLayout() {
        // Retries the selected row's task in the panel tied to the selected toggle.
        if (nextRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_RETRY);
            harmonyPanel.retryTask();
        } else if (harmonyRadio.isSelected()) {
            ReportUtil.report(ReportEvents.HARMONY_NEXT_RETRY);
            harmonyNextPanel.retryTask();
        }
    }

    public HarmonyCardPanel(MainFrame context) {
        // The layout is not built here; the first setPanelIndex call builds it.
        this.model = context;
        // Replaces two five-slot layout arrays. In the double array only the fourth slot has a
        // nonzero weight, so that slot takes all the extra space.
        this.layoutParams.replace(AssetsInfo.unscramble(""), new int[]{10, 42, 42, 410, 10});
        this.layoutParams.replace(StringDecryptor.decrypt(""), new double[]{0.0, 0.0, 0.0, 1.0, 0.0});
    }
}
