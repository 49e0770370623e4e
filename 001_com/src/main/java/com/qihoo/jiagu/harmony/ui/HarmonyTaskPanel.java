/*
 * Lists a task handler's tasks in a bound table and lets the user add files, view logs, retry
 * tasks and open a task's folder. Adding goes through the file chooser and HarmonyFileScanWorker,
 * which removes MD5 duplicates and calls addTaskWithMd5. addTask and addTaskWithMd5 share one
 * rule: only a first attempt checks the prerequisites, which are VIP status and login. The worker
 * shares busy and pendingFiles: busy makes the add button ignore clicks while files are being
 * chosen, and pendingFiles holds files waiting to be enqueued. updateButtonStates enables the five
 * popup items according to how many rows are selected and the status of the selected task.
 */
package com.qihoo.jiagu.harmony.ui;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.base.util.text.ParamNames;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ReportEvents;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.LoginService;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui2.FileDropListener;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.harmony2.HarmonyHelpDialog;
import com.qihoo.jiagu.harmony.SignHarmonyPanel;
import com.qihoo.jiagu.ui.tasklog.HarmonyTaskLogPanel;
import com.qihoo.jiagu.upload.task.ApkTaskHandler;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.zip.ZipArchive2;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;

import java.awt.GridBagConstraints;
import java.io.File;
import java.util.Arrays;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

public class HarmonyTaskPanel extends BasePanel {
    private final ApkTaskHandler taskManager;
    private ImageButton2 settingsButton;

    @Override
    protected void initColumns() {
        super.initColumns();
        // Columns 1 to 6 get preferred widths, and column 7 holds a NavigationBar. The renderer's
        // navBar also receives the table's mouse-motion events, while the editor wraps a second
        // NavigationBar instance.
        table.getColumnModel().getColumn(1).setPreferredWidth(158);
        table.getColumnModel().getColumn(2).setPreferredWidth(80);
        table.getColumnModel().getColumn(3).setPreferredWidth(105);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
        table.getColumnModel().getColumn(5).setPreferredWidth(70);
        table.getColumnModel().getColumn(6).setPreferredWidth(160);
        NavigationBar navBar = new NavigationBar(6);
        table.getColumnModel().getColumn(6).setCellRenderer(new DefaultConverter());
        table.getColumnModel().getColumn(7).setCellEditor(new PanelCellEditor<>(new NavigationBar(6)));
        table.getColumnModel().getColumn(7).setCellRenderer(new PanelCellRenderer<>(navBar));
        table.addMouseMotionListener(navBar);
        // Whenever column 6 of a row changes, a status that starts with one of four failure texts
        // is shown to the user without its leading segment.
        table.getModel().addTableModelListener(e -> {
            if (e.getColumn() == 6) {
                int firstRow = e.getFirstRow();
                String status = table.getValueAt(firstRow, 6).toString();
                // These states carry a detail message after the separator
                if (status.startsWith(ApkStatusCodes.FAILED.getText()) || status.startsWith(ApkStatusCodes.ERROR.getText()) || status
                        .startsWith(ApkStatusCodes.REJECTED.getText()) || status.startsWith(ApkStatusCodes.EXPIRED.getText())) {
                    // String.split treats sep as a regular expression. Element 0 is dropped and
                    // the rest are rejoined: a status that splits into [head, a, b] is shown as
                    // a+sep+b. If the separator is absent, split returns one element and the
                    // message is empty.
                    String sep = ParamNames.get("");
                    String[] split = status.split(sep);
                    status = String.join(sep, Arrays.copyOfRange(split, 1, split.length));
                    MessageBox.showMessage6(mainFrame, status);
                }
            }
        });
    }

    @Override
    public void chooseAndAddFiles() {
        // Nothing opens unless checkPrerequisites passes. busy is set before the chooser opens so
        // the add button ignores further clicks.
        if (checkPrerequisites()) {
            busy = true;
            super.chooseAndAddFiles();
            fileChooser.chooseFiles((FileDropListener) files -> {
                if (!ListUtils.allNull(files)) {
                    // Only the first chosen file is cached under cacheKey, and the whole list goes
                    // to the worker.
                    AppState.cacheFile(cacheKey, (File) files.get(0));
                    new HarmonyFileScanWorker(this, files).execute();
                    // the worker empties the pending files and frees the panel when it is done
                    return;
                }
                // If ListUtils.allNull reports true for the choice, the panel is freed and any
                // pending files are dropped at once.
                busy = false;
                pendingFiles.clear();
            });
        }
    }

    @Override
    protected void bindTable() {
        super.bindTable();
        // Rows come from the handler's task list. Of the four added columns, three are strings and
        // one is an integer, and all are bound through the group below.
        tableBinding.setSourceObject(taskManager.getTasks());
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(ParamNames.get("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(ZipArchive2.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(ParamNames.get("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(ZipArchive2.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(Integer.class);
        BindingGroup bindingGroup = new BindingGroup();
        bindingGroup.addBinding(tableBinding);
        bindingGroup.bind();
    }

    @Override
    public void openContainingFolder() {
        // A negative index means no row is selected, so nothing happens. Otherwise the parent
        // directory of the task's file is opened, and a message is shown if that fails.
        int rowIndex = getSelectedIndex();
        if (rowIndex >= 0) {
            String taskID = getTaskId(rowIndex);
            if (!FileOpener.openFile(new File(taskManager.findTask(taskID).getFilePath()).getParent())) {
                MessageBox.showMessage9(this.mainFrame, "");
            }
        }
    }

    public HarmonyTaskPanel(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        this.productType = ProductType.HARMONY;
        fileChooser.setMode(7);
        fileChooser.setTitle(ZipArchive2.decode(""));
        fileChooser.setOwner(this);
        fileChooser.setDescription("");
        fileChooser.setExtension(ParamNames.get(""));
        // The handler is created and started here, once per panel, before the actions, columns and
        // buttons that use it are wired.
        taskManager = ApkTaskHandler.create(new MainFrame[]{mainFrame});
        taskManager.start();
        bindActions();
        initColumns();
        // initButtons runs after initColumns and places the configured table in the scroll pane.
        initButtons();
    }

    @Override
    public void showTaskInfo() {
        int rowIndex = getSelectedIndex();
        if (rowIndex >= 0) {
            // Each call creates a new log window and places it relative to the main frame.
            HarmonyTaskLogPanel logPanel = new HarmonyTaskLogPanel();
            WindowUtils.setWindowLocation(logPanel, this.mainFrame);
            logPanel.showDetail(getTaskId(rowIndex));
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        addButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_SELECT_FILES_CLICK);
            // Clicks made while busy is set are still reported but are otherwise ignored.
            if (!busy) {
                chooseAndAddFiles();
            }
        });
        reloadButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_REFRESH_CLICK);
            refreshTable();
        });
        settingsButton = new ImageButton2("");
        settingsButton.setIcon(SvgIcons.createSvgIcon(ZipArchive2.decode(""), 20));
        settingsButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_SIGN_CLICK);
            ClientConfigUtils.saveClientConfig(0);
            // A Harmony VIP gets the signing window. Anyone else gets an upgrade prompt, where
            // choice 0 opens the VIP packages page.
            if (AppState.getVipInfo().isHarmonyVip()) {
                SignHarmonyPanel signHarmonyPanel = new SignHarmonyPanel(ProductType.PRIMARY);
                WindowUtils.setWindowLocation(signHarmonyPanel, mainFrame);
                signHarmonyPanel.setVisible(true);
            } else {
                int result = MessageBox.showMessageWithType8(mainFrame, ZipArchive2.decode(""),
                        DialogOptions.UPGRADE_OPTIONS);
                if (0 == result) {
                    BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
                }
            }
        });
        settingsButton.addMouseListener(SwingUtils.createSimpleHoverListener(settingsButton));
        // The settings button goes in column 5 of row 0 of the button panel and uses the shared
        // insets.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = insets;
        constraints.gridx = 5;
        constraints.gridy = 0;
        buttonPanel.add(settingsButton, constraints);
        helpButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_HELP_CLICK);
            ClientConfigUtils.saveClientConfig(0);
            HarmonyHelpDialog harmonyHelp = new HarmonyHelpDialog();
            WindowUtils.setWindowLocation(harmonyHelp, this.mainFrame);
            harmonyHelp.setVisible(true);
        });
        scrollPane.setViewportView(this.table);
    }

    @Override
    public void retryTask() {
        int rowIndex = getSelectedIndex();
        // Retries only the selected row's task; with no selection nothing is sent.
        if (rowIndex >= 0) {
            taskManager.retry(getTaskId(rowIndex));
        }
    }

    @Override
    public void addTaskWithMd5(File file, int attempt, String md5) {
        // Only a first attempt (attempt below 1) runs checkPrerequisites: attempt 0 checks, while
        // attempt 1 enqueues directly. The second enqueue argument is true only when attempt is
        // below 1. busy is cleared on both paths so the add button works again.
        if (attempt >= 1 || checkPrerequisites()) {
            TaskHarmony task = new TaskHarmony();
            // The qid comes from AppState's last package, and the MD5 comes from the scan worker.
            task.setQid(AppState.getLastPackage());
            task.setFilePath(file.getPath());
            task.setFileMd5(md5);
            taskManager.enqueue(task, attempt < 1);
            busy = false;
        } else {
            busy = false;
        }
    }

    @Override
    protected boolean checkPrerequisites() {
        // Saves client config 0 on every call. Returns true only for a Harmony VIP who is logged
        // in: a non-VIP sees a purchase hint, and a VIP who is not logged in sees a message.
        ClientConfigUtils.saveClientConfig(0);
        boolean readyFlag = AppState.getVipInfo().isHarmonyVip();
        if (readyFlag) {
            readyFlag = LoginService.getInstance().isLoggedIn();
            if (!readyFlag) {
                MessageBox.showMessage6(this.mainFrame, "");
            }
        } else {
            MessageDialogs.showPurchaseHint(this.mainFrame, productType);
        }
        return readyFlag;
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        detailButton.addActionListener(e -> showTaskInfo());
        retryButton.addActionListener(e -> retryTask());
        refreshButton.addActionListener(e -> refreshTable());
        openFolderButton.addActionListener(e -> openContainingFolder());
        backButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_CLEAR_CLICK);
            // Back reports its click and switches the main frame to panel 1.
            mainFrame.showPanel(1);
        });
    }

    @Override
    protected void updateButtonStates(int rowIndex) {
        super.updateButtonStates(rowIndex);
        int selectedRows = table.getSelectedRowCount();
        // With one row selected, the items depend on that task's status. With several rows
        // selected, only item 1 stays enabled. With no selection or an empty table, all five items
        // are disabled.
        if (selectedRows >= 1 && table.getRowCount() > 0) {
            if (selectedRows == 1) {
                // Makes the table selection match rowIndex so the items apply to the row they were
                // set for.
                if (rowIndex != table.getSelectedRow()) {
                    table.setRowSelectionInterval(rowIndex, rowIndex);
                }
                String taskId = getTaskId(rowIndex);
                int state = taskManager.findTask(taskId).getTaskStatus();
                // An ended task that is not completed enables item 2 and disables item 4; any
                // other status does the reverse.
                if (ApkStatusCodes.isEnded(state) && state != ApkStatusCodes.COMPLETED.getCode()) {
                    popupMenu.getComponent(2).setEnabled(true);
                    popupMenu.getComponent(4).setEnabled(false);
                } else {
                    popupMenu.getComponent(2).setEnabled(false);
                    popupMenu.getComponent(4).setEnabled(true);
                }
                popupMenu.getComponent(0).setEnabled(true);
                popupMenu.getComponent(1).setEnabled(true);
                popupMenu.getComponent(3).setEnabled(true);
            } else {
                popupMenu.getComponent(0).setEnabled(false);
                popupMenu.getComponent(1).setEnabled(true);
                popupMenu.getComponent(2).setEnabled(false);
                popupMenu.getComponent(3).setEnabled(false);
                popupMenu.getComponent(4).setEnabled(false);
            }
        } else {
            popupMenu.getComponent(0).setEnabled(false);
            popupMenu.getComponent(1).setEnabled(false);
            popupMenu.getComponent(2).setEnabled(false);
            popupMenu.getComponent(3).setEnabled(false);
            popupMenu.getComponent(4).setEnabled(false);
        }
    }

    @Override
    public void addTask(File file, int attempt) {
        // Follows the same attempt rule as addTaskWithMd5, but the task carries no MD5.
        if (attempt >= 1 || checkPrerequisites()) {
            TaskHarmony task = new TaskHarmony();
            task.setQid(AppState.getLastPackage());
            task.setFilePath(file.getPath());
            taskManager.enqueue(task, attempt < 1);
            busy = false;
        } else {
            busy = false;
        }
    }

    @Override
    public void refreshTable() {
        super.refreshTable();
        // After the base refresh, selectedTasks are enqueued again and the table is repainted,
        // unless ListUtils.allNull reports that list as all null.
        if (!ListUtils.allNull(selectedTasks)) {
            taskManager.enqueueAll(selectedTasks);
            table.repaint();
        }
    }
}
