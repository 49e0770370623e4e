/*
 * Shows two task views, a local list and a remote table, behind a pair of toggle buttons and a
 * card layout. Toolbar actions go to whichever view is toggled on. The layout is built lazily: the
 * first setPanelIndex call runs buildLayout, which creates the buttons and both views from the
 * stored frame. Both buttons call back into setPanelIndex, which reports the switch, shows the
 * card and leaves exactly one toggle selected. The four action methods read that toggle state.
 */
package com.qihoo.jiagu.ui.tasks;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.qihoo.jiagu.ReportEvent;
import com.qihoo.jiagu.crash.CrashReporter;
import com.qihoo.jiagu.ui.StyledToggleButton;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.LayoutPanel;
import com.qihoo.jiagu.ui.task.TaskListPanel;
import com.qihoo.jiagu.ui.tasks.table.TaskTablePanel;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.zip.ZipArchive2;

import java.awt.GridBagConstraints;

public class TaskSwitchPanel extends LayoutPanel {

    private StyledToggleButton localModeButton;
    private StyledToggleButton remoteModeButton;

    private TaskListPanel localPanel;
    private TaskTablePanel remotePanel;

    private static final String EMPTY_KEY_2 = "";
    private static final String EMPTY_KEY_1 = "";

    /**
     * 3 >> 2 is 0, so this starts false. setPanelIndex checks it to build once, and buildLayout
     * sets it true at its end.
     */
    private boolean initialized = 3 >> 2 != 0;

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // The size argument evaluates to 28 (0x3c & 0x5f). The remote icon's 0x3e & 0x5d is also
        // 28.
        FlatSVGIcon localSavedTasksIcon = SvgIcons.createSvgIcon(ZipArchive2.decode(""), 0x3c & 0x5f);
        localModeButton = new StyledToggleButton("", localSavedTasksIcon, -(-1) != 0, -(-1) != 0);
        GridBagConstraints localModeConstraints = new GridBagConstraints();
        // fill is 1, GridBagConstraints.BOTH. The cell is column 0, row 1, and the remote button
        // takes column 0, row 2, so the toggles stack vertically.
        localModeConstraints.fill = 2 ^ 3;
        localModeConstraints.gridx = 5 >> 3;
        localModeConstraints.gridy = 3 & 5;
        contentPanel.add(localModeButton, localModeConstraints);
        localModeButton.addActionListener(e -> {
            // 2 & 5 is 0, the local card. The remote button passes 3 & 5, which is 1.
            setPanelIndex(2 & 5);
        });

        FlatSVGIcon remotePackageTasksIcon = SvgIcons.createSvgIcon(CrashReporter.decode(""), 0x3e & 0x5d);
        remoteModeButton = new StyledToggleButton("", remotePackageTasksIcon, (2 & 5) != 0, (4 ^ 5) != 0);
        GridBagConstraints remoteModeConstraints = new GridBagConstraints();
        remoteModeConstraints.fill = 3 >> 1;
        remoteModeConstraints.gridx = 2 & 5;
        remoteModeConstraints.gridy = -(-2);
        contentPanel.add(remoteModeButton, remoteModeConstraints);
        remoteModeButton.addActionListener(e -> {
            setPanelIndex(3 & 5);
        });

        // Both views take the frame stored by the constructor. Each is registered in cardPanel
        // under the key that setPanelIndex later shows.
        localPanel = new TaskListPanel(model);
        cardPanel.add(localPanel, EMPTY_KEY_1);
        remotePanel = new TaskTablePanel(model);
        cardPanel.add(remotePanel, EMPTY_KEY_2);

        initialized = -(-1) != 0;
    }

    /**
     * The frame is stored first because buildLayout passes it to both views. The int array
     * evaluates to 10, 42, 42, 410, 10, and the weights give 1.0 only to the fourth position.
     */
    public TaskSwitchPanel(MainFrame model) {
        this.model = model;
        layoutParams.replace(ZipArchive2.decode(""), new int[]{
                0x2f & 0x5a, 0x3a & 0x6f, 0x3b & 0x6e,
                0x15bb & 0x6bde, 0x2b & 0x5e
        });
        layoutParams.replace(CrashReporter.decode(""), new double[]{
                0.0, 0.0, 0.0, 1.0, 0.0
        });
    }

    /**
     * Opens task details in the active view after reporting a local or remote event. With neither
     * toggle selected, nothing happens.
     */
    public void startSelected() {
        if (localModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.LOCAL_TASK_DETAILS);
            localPanel.showTaskInfo();
            return;
        }
        if (remoteModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.REMOTE_TASK_DETAILS);
            remotePanel.showTaskInfo();
            return;
        }
    }

    /**
     * In local mode it removes the selected tasks. In remote mode it calls retryTask, which on the
     * table panel stops the selected task.
     */
    public void pauseSelected() {
        if (localModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.LOCAL_REMOVE_TASK);
            localPanel.removeSelected();
            return;
        }
        if (remoteModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.REMOTE_STOP_TASK);
            remotePanel.retryTask();
            return;
        }
    }

    /**
     * Refreshes the active view, reporting a separate event for each.
     */
    public void removeSelected() {
        if (localModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.LOCAL_REFRESH);
            localPanel.refresh();
            return;
        }
        if (remoteModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.REMOTE_REFRESH);
            remotePanel.refreshTable();
            return;
        }
    }

    @Override
    public void setPanelIndex(int index) {
        if (!initialized) {
            buildLayout();
        }
        // Only 0 (local) and 1 (remote) are handled. Any other index reports nothing and changes
        // nothing.
        switch (index) {
            case 0:
                ReportUtil.report(ReportEvent.SHOW_LOCAL_TASKS);
                cardLayout.show(cardPanel, EMPTY_KEY_1);
                localModeButton.setSelected((3 & 5) != 0);
                remoteModeButton.setSelected((3 & 4) != 0);
                break;

            case 1:
                ReportUtil.report(ReportEvent.SHOW_REMOTE_TASKS);
                cardLayout.show(cardPanel, EMPTY_KEY_2);
                // (3 ^ 3) is 0 and (4 ^ 5) is 1, so local is cleared and remote is selected.
                localModeButton.setSelected((3 ^ 3) != 0);
                remoteModeButton.setSelected((4 ^ 5) != 0);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the selected task's folder in the active view; it retries nothing.
     */
    public void retrySelected() {
        if (localModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.LOCAL_OPEN_FOLDER);
            localPanel.openFolder();
            return;
        }
        if (remoteModeButton.isSelected()) {
            ReportUtil.report(ReportEvent.REMOTE_OPEN_FOLDER);
            remotePanel.openContainingFolder();
            return;
        }
    }
}
