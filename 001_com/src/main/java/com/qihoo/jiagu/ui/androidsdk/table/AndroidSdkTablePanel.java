/*
 * Lists Android SDK protection tasks in a bound table and carries out the actions on them. The
 * constructor gets the shared SdkTaskHandler, loads its tasks and copies stored SDK names into
 * AppState, then wires the buttons and column settings; bindTable binds six columns to the
 * handler's task list. Adding a task checks the SDK VIP flag and the SDK configuration, while
 * importing names checks only the VIP flag. Detail, delete and open-folder turn the selected row
 * into a task id and go through the handler. A model listener on column 8 shows the message part
 * of failed statuses.
 */
package com.qihoo.jiagu.ui.androidsdk.table;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ReportEvents;
import com.qihoo.jiagu.config.AndroidSdkConfigHandler;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.crash.util.DigestUtil;
import com.qihoo.jiagu.db.dao2.AsdkNameInfoDao;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.events.TaskSdkListener;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;
import com.qihoo.jiagu.ui.table.TaskStatus;
import com.qihoo.jiagu.upload.task.SdkTaskHandler;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.config.AsdkNameListPanel;
import com.qihoo.jiagu.view.config.NewTaskDialog;
import com.qihoo.jiagu.ui.config.ProtectSettingsPanel;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.ui.tasklog.SdkTaskLogPanel;

import java.awt.GridBagConstraints;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

public class AndroidSdkTablePanel extends BasePanel implements TaskSdkListener {

    private final SdkTaskHandler taskModel;
    private ImageButton2 importButton;

    public AndroidSdkTablePanel(final MainFrame frame) {
        super();
        this.mainFrame = frame;
        this.productType = ProductType.ANDROID_SDK;

        // The chooser gets a mode, owner, title and file extension here, although
        // chooseAndAddFiles opens NewTaskDialog and does not use the chooser directly.
        this.fileChooser.setMode(9);
        this.fileChooser.setOwner(this);
        this.fileChooser.setTitle("");
        this.fileChooser.setExtension(DigestUtil.decode(""));

        // taskModel must be assigned and loaded before bindActions, initColumns and initButtons,
        // because their listeners and bindTable read the task list through it.
        this.taskModel = SdkTaskHandler.getInstance(this.mainFrame);
        this.taskModel.loadTasks();
        loadSdkNames();

        bindActions();
        initColumns();
        initButtons();
    }

    @Override
    protected void bindActions() {
        super.bindActions();

        this.detailButton.addActionListener(event -> {
            showTaskInfo();
        });

        this.retryButton.addActionListener(event -> {
            retryTask();
        });

        this.refreshButton.addActionListener(event -> {
            refreshTable();
        });

        this.openFolderButton.addActionListener(event -> {
            openContainingFolder();
        });

        this.backButton.addActionListener(event -> {
            ReportUtil.report(ReportEvents.ANDROID_SDK_SETTINGS_PAGE);
            this.mainFrame.showPanel(3);
        });
    }

    @Override
    public void chooseAndAddFiles() {
        // A null file means the dialog opens with no path filled in; the type argument is not used
        // by addTask.
        addTask(null, 0);
    }

    @Override
    public void addTask(File file, int type) {
        // If either check fails, checkPrerequisites has already shown a message, so nothing more
        // is done here.
        if (checkPrerequisites()) {
            final NewTaskDialog dialog = new NewTaskDialog();
            dialog.init(this.mainFrame);
            if (file != null) {
                dialog.setFilePath(file.getPath());
            }
            dialog.setVisible((4 ^ 5) != 0);
        }
    }

    @Override
    protected boolean checkPrerequisites() {
        // 2 & 5 is 0, so the client config is saved with argument 0 before the VIP flag is read.
        ClientConfigUtils.saveClientConfig(2 & 5);
        // The result is true only when the user has SDK VIP and the SDK configuration is set. A
        // non-VIP user sees the purchase hint; a VIP user without configuration sees a message box
        // instead.
        boolean ret = AppState.getVipInfo().isSdkVip();
        if (ret) {
            ret = AndroidSdkConfigHandler.getInstance().isConfigured();
            if (!ret) {
                MessageBox.showMessage6(this.mainFrame, "");
            }
        } else {
            MessageDialogs.showPurchaseHint(this.mainFrame, this.productType);
        }

        return ret;
    }

    @Override
    public void refreshTable() {
        super.refreshTable();

        // Only the tasks in selectedTasks are refreshed in the handler. Nothing is refreshed when
        // ListUtils.allNull reports the selection empty, and the repaint shows the updated values.
        if (!ListUtils.allNull(this.selectedTasks)) {
            this.taskModel.refreshTasks(this.selectedTasks);
            this.table.repaint();
        }
    }

    @Override
    public void onTaskSdk(TaskAndroidSdk task) {
        // (3 & 4) is 0, so the update is always passed with false.
        this.taskModel.updateTask(task, (3 & 4) != 0);
    }

    @Override
    public void retryTask() {
        // A negative index means no row is selected, and then nothing is deleted.
        final int selectedRow = getSelectedIndex();
        if (selectedRow >= 0) {
            this.taskModel.deleteTask(getTaskId(selectedRow));
        }
    }

    @Override
    protected void bindTable() {
        super.bindTable();

        // The table rows come from the handler's task list, so every later change through
        // taskModel (update, delete, refresh) is what the table displays.
        this.tableBinding.setSourceObject(this.taskModel.getTaskList());

        this.columnBinding = this.tableBinding.addColumnBinding(ELProperty.create(TextDecoder.decodeString2((Object) "")));
        this.columnBinding.setColumnName("");
        this.columnBinding.setColumnClass(String.class);

        this.columnBinding = this.tableBinding.addColumnBinding(ELProperty.create(DigestUtil.decode("")));
        this.columnBinding.setColumnName("");
        this.columnBinding.setColumnClass(String.class);

        this.columnBinding = this.tableBinding.addColumnBinding(ELProperty.create(TextDecoder.decodeString2((Object) "")));
        this.columnBinding.setColumnName("");
        this.columnBinding.setColumnClass(String.class);

        this.columnBinding = this.tableBinding.addColumnBinding(ELProperty.create(DigestUtil.decode("")));
        this.columnBinding.setColumnName("");
        this.columnBinding.setColumnClass(String.class);

        this.columnBinding = this.tableBinding.addColumnBinding(ELProperty.create(TextDecoder.decodeString2((Object) "")));
        this.columnBinding.setColumnName("");
        this.columnBinding.setColumnClass(String.class);

        // The sixth bound column is the only one typed as Integer; the first five are String.
        this.columnBinding = this.tableBinding.addColumnBinding(ELProperty.create(DigestUtil.decode("")));
        this.columnBinding.setColumnName("");
        this.columnBinding.setColumnClass(Integer.class);

        // The table binding is added to a local BindingGroup that is not kept, and only the table
        // binding itself is bound.
        final BindingGroup e_2Group = new BindingGroup();
        e_2Group.addBinding(this.tableBinding);
        this.tableBinding.bind();
    }

    @Override
    protected void initButtons() {
        super.initButtons();

        this.addButton.addActionListener(event -> {
            ReportUtil.report(ReportEvents.ANDROID_SDK_ADD);
            // chooseAndAddFiles goes through addTask, so the VIP and configuration checks apply to
            // every task added here.
            this.chooseAndAddFiles();
        });

        this.reloadButton.addActionListener(event -> {
            ReportUtil.report(ReportEvents.ANDROID_SDK_RELOAD);
            this.refreshTable();
        });

        // The import button is placed at grid column 5, row 0 of the button panel, after the
        // buttons that the base class lays out.
        this.importButton = new ImageButton2(TextDecoder.decodeString2((Object) ""));
        this.importButton.setIcon(SvgIcons.createSvgIcon(DigestUtil.decode(""), 20));
        this.importButton.addMouseListener(SwingUtils.createSimpleHoverListener(this.importButton));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = 1;
        gridBagConstraints.insets = this.insets;
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        this.buttonPanel.add(this.importButton, gridBagConstraints);

        this.importButton.addActionListener(event -> {
            ReportUtil.report(ReportEvents.ANDROID_SDK_IMPORT_NAMES);
            ClientConfigUtils.saveClientConfig(2 & 5);
            // Only the VIP flag is checked here; unlike addTask, importing SDK names does not
            // require the SDK configuration.
            if (AppState.getVipInfo().isSdkVip()) {
                final AsdkNameListPanel dialog = new AsdkNameListPanel();
                WindowUtils.setWindowLocation(dialog, this.mainFrame);
                dialog.setVisible((2 ^ 3) != 0);
            } else {
                MessageDialogs.showPurchaseHint(this.mainFrame, ProductType.ANDROID_SDK);
            }
        });

        this.configButton.addActionListener(event -> {
            ReportUtil.report(ReportEvents.ANDROID_SDK_PROTECT_SETTINGS);
            // 3 >> 2 is 0, the same config argument as in checkPrerequisites, and 5 >> 2 = 1 below
            // makes the dialog visible. The settings dialog opens without any VIP check.
            ClientConfigUtils.saveClientConfig(3 >> 2);
            final ProtectSettingsPanel dialog = new ProtectSettingsPanel();
            WindowUtils.setWindowLocation(dialog, this.mainFrame);
            dialog.setVisible(5 >> 2 != 0);
        });

        this.scrollPane.setViewportView(this.table);
    }

    @Override
    protected void initColumns() {
        super.initColumns();

        // The column indices and widths work out as column 1 = 110, 2 = 70, 3 = 90, 4 = 50, 5 =
        // 70, 6 = 50, 7 = 60 and 8 = 100; for example 0x57 & 0x6e = 0x46 = 70. Column 0 keeps its
        // default width.
        this.table.getColumnModel().getColumn(2 ^ 3).setPreferredWidth(0x7f & 0x6e);
        this.table.getColumnModel().getColumn(1 + 1).setPreferredWidth(0x57 & 0x6e);
        this.table.getColumnModel().getColumn(1 + 1 + 1).setPreferredWidth(0x5e & 0x7b);
        this.table.getColumnModel().getColumn(1 + 1 + 1 + 1).setPreferredWidth(0x7e & 0x33);
        this.table.getColumnModel().getColumn(1 + 1 + 1 + 1 + 1).setPreferredWidth(0x6e & 0x57);
        this.table.getColumnModel().getColumn((0x37 & 0x4e)).setPreferredWidth(0x7f & 0x32);
        this.table.getColumnModel().getColumn((0x3f & 0x47)).setPreferredWidth(0x7f & 0x3c);
        this.table.getColumnModel().getColumn((0x3c & 0x4b)).setPreferredWidth(0x76 & 0x6d);

        final NavigationBar markBar = new NavigationBar(3);
        // Column 8 (0x1f & 0x68) gets a DefaultConverter renderer. Column 9 (0x7f & 9 and 0x49 &
        // 0x3f) gets a NavigationBar editor and a separate renderer bar. Only markBar, the
        // renderer's bar, is registered for mouse motion, so hover tracking follows the renderer
        // and not the editor.
        this.table.getColumnModel().getColumn((0x1f & 0x68)).setCellRenderer(new DefaultConverter());
        this.table.getColumnModel().getColumn((0x7f & 9)).setCellEditor(new PanelCellEditor<>(new NavigationBar(3)));
        this.table.getColumnModel().getColumn((0x49 & 0x3f)).setCellRenderer(new PanelCellRenderer<>(markBar));
        this.table.addMouseMotionListener(markBar);

        // shows the message part of a failed status when the status cell changes
        this.table.getModel().addTableModelListener(event -> {
            if (event.getColumn() == 8) {
                final int selectedRow = event.getFirstRow();
                // The row comes from the model event but is read through the table, and column 8
                // is the one whose values are tested against the failed status labels.
                final String task_action_status = this.table.getValueAt(selectedRow, 8).toString();

                if (task_action_status.startsWith(TaskStatus.UPLOAD_FAILED.getLabel())
                        || task_action_status.startsWith(TaskStatus.PROTECT_FAILED.getLabel())
                        || task_action_status.startsWith(TaskStatus.SIGN_FAILED.getLabel())
                        || task_action_status.startsWith(TaskStatus.DOWNLOAD_FAILED.getLabel())) {

                    final String s1 = TextDecoder.decodeString2((Object) "");
                    // The status is split on the separator s1 and rejoined from piece 5 >> 2 = 1,
                    // which drops the leading label. For example, label, s1, a, s1, b becomes a,
                    // s1, b. String.split treats s1 as a regular expression and drops trailing
                    // empty pieces.
                    final String actionStatusDescription = String.join(s1,
                            Arrays.copyOfRange(task_action_status.split(s1), 5 >> 2, task_action_status.split(s1).length));
                    MessageBox.showMessage6(this.mainFrame, actionStatusDescription);
                }
            }
        });

    }

    @Override
    protected void updateButtonStates(final int selectedRow) {
        super.updateButtonStates(selectedRow);

        // toolbar buttons are enabled according to the selection and the task status
        int selectedCount = this.table.getSelectedRowCount();
        // (3 & 5) is 1, so this branch covers no selection or an empty table. All five popup
        // items, indices 0 to 4, are disabled; the menu must have at least five components.
        if (selectedCount < (3 & 5) || (this.table.getRowCount() <= 0)) {
            this.popupMenu.getComponent(5 >> 3).setEnabled(3 >> 2 != 0);
            this.popupMenu.getComponent(5 >> 2).setEnabled((3 & 4) != 0);
            this.popupMenu.getComponent((1 ^ 3)).setEnabled((2 & 5) != 0);
            this.popupMenu.getComponent((-(-3))).setEnabled(3 >> 2 != 0);
            this.popupMenu.getComponent((-(-4))).setEnabled((3 ^ 3) != 0);
        } else {
            // 3 >> 1 is 1, so this is a multi-row selection. Only item 2 (4 >> 2 = 1, true) is
            // enabled, and items 0, 1, 3 and 4 are disabled.
            if (selectedCount > 3 >> 1) {
                this.popupMenu.getComponent(5 >> 3).setEnabled((3 ^ 3) != 0);
                this.popupMenu.getComponent((-(-1)) - 1 + 1).setEnabled(1 < 0);
                this.popupMenu.getComponent((-(-2))).setEnabled(4 >> 2 != 0);
                this.popupMenu.getComponent((-(-3))).setEnabled(4 > 5);
                this.popupMenu.getComponent((-(-4))).setEnabled(false);
            } else {
                if (selectedRow != this.table.getSelectedRow()) {
                    // Moves the table selection to the row the caller passed in, so that
                    // getSelectedIndex-based actions act on the same row whose status is checked
                    // below.
                    this.table.setRowSelectionInterval(selectedRow, selectedRow);
                }

                final String appId = getTaskId(selectedRow);
                final int taskStatus = this.taskModel.getTask(appId).getTaskStatus();
                // For a task that finished without FAILED, item 2 is enabled and item 4 is
                // disabled (5 >> 3 is 0). For any other status, item 2 is disabled and item 4 is
                // enabled.
                if (TaskStatus.isFinished(taskStatus) && taskStatus != TaskStatus.FAILED.getCode()) {
                    this.popupMenu.getComponent(5 >> 1).setEnabled(5 >> 2 != 0);
                    this.popupMenu.getComponent((-(-4))).setEnabled(5 >> 3 != 0);
                } else {
                    this.popupMenu.getComponent((1 ^ 3)).setEnabled(false);
                    this.popupMenu.getComponent((-(-4))).setEnabled((-(-1)) == 1);
                }
                // Items 0, 1 (4 ^ 5) and 3 (2 ^ 3 = 1, true) are enabled for every single-row
                // selection, whatever the task status is.
                this.popupMenu.getComponent(0).setEnabled(true);
                this.popupMenu.getComponent((4 ^ 5)).setEnabled(true);
                this.popupMenu.getComponent((-(-3))).setEnabled((2 ^ 3) != 0);
            }
        }
    }

    @Override
    public void showTaskInfo() {
        final int selectedRow = getSelectedIndex();
        if (selectedRow >= 0) {
            final SdkTaskLogPanel dialog = new SdkTaskLogPanel();
            WindowUtils.setWindowLocation(dialog, this.mainFrame);
            // The log dialog loads its content from the task id alone; it is positioned relative
            // to the main frame before showDetail is called.
            dialog.showDetail(getTaskId(selectedRow));
        }
    }

    @Override
    public void openContainingFolder() {
        final int selectedRow = getSelectedIndex();
        if (selectedRow >= 0) {
            final String appId = getTaskId(selectedRow);
            // The folder opened is the parent directory of the task's stored file path. When
            // FileOpener reports failure, a message box is shown.
            final File file = new File(this.taskModel.getTask(appId).getFilePath());
            if (!FileOpener.openFile(file.getParent())) {
                MessageBox.showMessage9(this.mainFrame, "");
            }
        }
    }

    private void loadSdkNames() {
        // AppState is replaced with a fresh ArrayList copy of the DAO result only when
        // ListUtils.allNull reports false; otherwise AppState keeps the names it already held.
        final List<AsdkNameInfo> sdkNameList = AsdkNameInfoDao.getInstance().findAll();
        if (!ListUtils.allNull(sdkNameList)) {
            AppState.setAsdkNames(new ArrayList<AsdkNameInfo>(sdkNameList));
        }
    }

}
