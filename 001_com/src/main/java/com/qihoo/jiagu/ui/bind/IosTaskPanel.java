/*
 * Swing panel that lists iOS tasks in a bound table and lets the user add, retry, inspect and
 * locate them. Task data lives in an IosTaskManager, which is loaded in the constructor. The table
 * uses it as its row source, and selected rows are looked up in it by task id. Adding files goes
 * through chooseAndAddFiles: it checks prerequisites, sets the shared busy flag and hands the
 * chosen files to a FileImportWorker, which calls back into addTaskWithMd5 for each file. Popup
 * menu items are enabled by how many rows are selected and by the selected task's status.
 */
package com.qihoo.jiagu.ui.bind;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ReportCode;
import com.qihoo.jiagu.bean.upload.tools.SHA1Util;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.IosConfigHandler;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.ui2.FileDropListener;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.config.ios.IosConfigDialog;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.ui.tasklog.IosTaskLogPanel;
import com.qihoo.jiagu.upload.task.IosTaskManager;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;
import com.qihoo.jiagu.ui.table.TaskStatus;

import java.io.File;
import java.util.Arrays;

import javax.swing.event.TableModelListener;

import org.jdesktop.beansbinding.ELProperty;

public class IosTaskPanel extends BasePanel {
    /**
     * Backs the table rows, and it is the only place this panel reads or changes task state,
     * always by task id.
     */
    private final IosTaskManager taskManager;

    public IosTaskPanel(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        this.productType = ProductType.IOS;
        this.fileChooser.setMode(7);
        this.fileChooser.setTitle("");
        this.fileChooser.setOwner(this);
        this.fileChooser.setDescription("");
        this.fileChooser.setExtension(SHA1Util.decode(""));
        this.taskManager = IosTaskManager.create(new MainFrame[]{mainFrame});
        // Loading happens before bindActions, initColumns and initButtons attach handlers that
        // look tasks up through the manager.
        this.taskManager.load();
        bindActions();
        initColumns();
        initButtons();
    }

    @Override
    protected void bindTable() {
        // The task list is set as the source before any columns are added. The group is bound only
        // after all four columns exist; the first three hold String values and the last holds
        // Integer.
        super.bindTable();
        tableBinding.setSourceObject(taskManager.getTasks());

        columnBinding = tableBinding.addColumnBinding(ELProperty.create(ConfigClient.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(SHA1Util.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(ConfigClient.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(SHA1Util.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(Integer.class);


        org.jdesktop.beansbinding.BindingGroup bindingGroup = new org.jdesktop.beansbinding.BindingGroup();
        bindingGroup.addBinding(tableBinding);
        bindingGroup.bind();
    }

    @Override
    protected void initColumns() {
        super.initColumns();
        // Widths are set for columns 1 to 6; column 7 gets an editor and a renderer.
        table.getColumnModel().getColumn(1).setPreferredWidth(158);
        table.getColumnModel().getColumn(2).setPreferredWidth(80);
        table.getColumnModel().getColumn(3).setPreferredWidth(105);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
        table.getColumnModel().getColumn(5).setPreferredWidth(70);
        table.getColumnModel().getColumn(6).setPreferredWidth(160);

        // 操作列的自定义渲染器和编辑器
        NavigationBar actionPanel = new NavigationBar(5);
        table.getColumnModel().getColumn(6).setCellRenderer(new DefaultConverter());
        // The editor and the renderer each get their own NavigationBar. Only the renderer's bar is
        // registered as the table's mouse-motion listener, so motion events reach the bar that is
        // painted.
        table.getColumnModel().getColumn(7).setCellEditor(new PanelCellEditor<>(new NavigationBar(5)));
        table.getColumnModel().getColumn(7).setCellRenderer(new PanelCellRenderer<>(actionPanel));
        table.addMouseMotionListener(actionPanel);

        // when column 6 changes to a status with a known prefix, show the text after the first separator
        TableModelListener modelListener = e -> {
            // Events for a whole row or table report a column other than 6 and are ignored. Only
            // the first row of a multi-row event is checked.
            if (e.getColumn() == 6) {
                int row = e.getFirstRow();
                String statusVal = table.getValueAt(row, 6).toString();
                if (statusVal.startsWith(TaskStatus.ERROR.getLabel()) ||
                        statusVal.startsWith(TaskStatus.FAILED.getLabel()) ||
                        statusVal.startsWith(TaskStatus.UPLOAD_FAILED.getLabel()) ||
                        statusVal.startsWith(TaskStatus.DOWNLOAD_FAILED.getLabel())
                ) {
                    String separator = ConfigClient.decode("");
                    String[] parts = statusVal.split(separator);
                    String extracted = String.join(separator, Arrays.copyOfRange(parts,
                            1, parts.length));
                    MessageBox.showMessage(mainFrame, extracted);
                }
            }
        };
        table.getModel().addTableModelListener(modelListener);
    }

    @Override
    protected boolean checkPrerequisites() {
        boolean yes = true;
        ClientConfigUtils.saveClientConfig(0);
        if (AppState.getVipInfo().isIosVip()) {
            IosConfigHandler configHandler = IosConfigHandler.getInstance();
            if (!configHandler.isEnabled()) {
                MessageBox.showMessage(mainFrame, "");
                yes = false;
            }
        } else {
            MessageDialogs.showPurchaseHint(mainFrame, this.productType);
            yes = false;
        }
        return yes;
    }

    @Override
    public void chooseAndAddFiles() {
        if (checkPrerequisites()) {
            // busy is set before the chooser opens. The add button checks it, so a second chooser
            // cannot start while an import is pending.
            this.busy = true;
            super.chooseAndAddFiles();
            fileChooser.chooseFiles((FileDropListener) list -> {
                if (!ListUtils.allNull(list)) {
                    // The first chosen file is cached under cacheKey before the worker starts.
                    AppState.cacheFile(this.cacheKey, (File) list.get(0));
                    new FileImportWorker(this, list).execute();
                    // the worker empties the pending files and frees the panel when it is done
                    return;
                }
                // When the selection is empty, busy is released here and stale pending entries are
                // dropped, because no worker will run.
                this.busy = false;
                pendingFiles.clear();
            });
        }
    }

    @Override
    public void addTask(File file, int type) {
        if (type < 1 && !checkPrerequisites()) {
            this.busy = false;
            return;
        }
        TaskIos task = new TaskIos();
        task.setQid(AppState.getLastPackage());
        task.setFilePath(file.getPath());
        taskManager.add(task);

        this.busy = false;
    }

    @Override
    public void addTaskWithMd5(File file, int type, String fileMd5) {
        if (type < 1 && !checkPrerequisites()) {
            this.busy = false;
            return;
        }
        TaskIos task = new TaskIos();
        task.setQid(AppState.getLastPackage());
        task.setFilePath(file.getPath());
        task.setFileMd5(fileMd5);
        taskManager.add(task);

        this.busy = false;
    }

    @Override
    public void retryTask() {
        int selectedIndex = getSelectedIndex();
        if (selectedIndex >= 0) {
            String identity = getTaskId(selectedIndex);
            taskManager.retry(identity);
        }
    }

    @Override
    public void showTaskInfo() {
        int selectedIndex = getSelectedIndex();
        if (selectedIndex >= 0) {
            IosTaskLogPanel taskLogPanel = new IosTaskLogPanel();
            WindowUtils.setWindowLocation(taskLogPanel, mainFrame);
            taskLogPanel.showDetail(getTaskId(selectedIndex));
        }
    }

    @Override
    public void openContainingFolder() {
        int selectedIndex = getSelectedIndex();
        if (selectedIndex >= 0) {
            String identity = getTaskId(selectedIndex);
            File file = new File(taskManager.getTask(identity).getFilePath());
            boolean opened = FileOpener.openFile(file.getParent());
            if (!opened) {
                MessageBox.showError(mainFrame, "");
            }
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // Every button handler reports its code first. A click while busy is reported but opens no
        // chooser.
        addButton.addActionListener(event -> {
            ReportUtil.report(ReportCode.ADD_FILES);
            if (!busy) {
                chooseAndAddFiles();
            }
        });
        reloadButton.addActionListener(event -> {
            ReportUtil.report(ReportCode.REFRESH);
            refreshTable();
        });
        configButton.addActionListener(event -> {
            ReportUtil.report( ReportCode.CONFIG);
            // Client config is saved before the dialog is built, just as checkPrerequisites does.
            ClientConfigUtils.saveClientConfig(0);
            IosConfigDialog configDialog = new IosConfigDialog();
            WindowUtils.setWindowLocation(configDialog, mainFrame);
            configDialog.setVisible(true);
        });
        scrollPane.setViewportView(table);
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        detailButton.addActionListener(e -> showTaskInfo());
        retryButton.addActionListener(e -> retryTask());
        refreshButton.addActionListener(e -> refreshTable());
        openFolderButton.addActionListener(e -> openContainingFolder());

        backButton.addActionListener(event -> {
            ReportUtil.report( ReportCode.BACK);
            this.mainFrame.showPanel(1);
        });
    }

    @Override
    public void refreshTable() {
        super.refreshTable();

        if (!ListUtils.allNull(selectedTasks)) {
            taskManager.update(selectedTasks);
            table.repaint();
        }
    }

    @Override
    protected void updateButtonStates(int row) {
        super.updateButtonStates(row);
        int selectedCount = table.getSelectedRowCount();
        // With no selection or an empty table, all five items are disabled and no task is looked
        // up.
        if ((selectedCount < 1) || (table.getRowCount() <= 0)) {
            popupMenu.getComponent(0).setEnabled(false);
            popupMenu.getComponent(1).setEnabled(false);
            popupMenu.getComponent(2).setEnabled(false);
            popupMenu.getComponent(3).setEnabled(false);
            popupMenu.getComponent(4).setEnabled(false);
            return;
        }
        if (selectedCount == 1) {
            // The row passed in becomes the single selection, so the task read below matches what
            // is selected.
            if (row != table.getSelectedRow()) {
                table.setRowSelectionInterval(row, row);
            }
            String identity = getTaskId(row);
            int taskStatus = taskManager.getTask(identity).getTaskStatus();
            // Item 2 is enabled only for an ongoing status that is not DONE; item 4 takes the
            // opposite state.
            if (TaskStatus.isOngoing(taskStatus) && (taskStatus != TaskStatus.DONE.getCode())) {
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
    }
}
