/*
 * Lists remote packaging tasks in a bound table and lets the user add, stop, inspect and locate
 * them. A TinyTaskHandler fetched for the main frame loads the tasks and owns the list the table
 * binds to. Adding a file goes through a prerequisite check, a file chooser, a background worker
 * and a modal channel dialog, then the task is submitted. Selecting a row sets which popup items
 * are enabled, based on the selected task's status.
 */
package com.qihoo.jiagu.ui.tasks.table;

import com.alveto.core.cert.HexUtils;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ReportEvent;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.ui.FileCallback;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;
import com.qihoo.jiagu.ui.table.TaskStatus;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.tinyconfig.ChannelSelectDialog;
import com.qihoo.jiagu.ui.tinyconfig.TinyConfigDialog;
import com.qihoo.jiagu.ui2.settings.tinyconfig.HarmonyPanel;
import com.qihoo.jiagu.ui.tasklog.H5TinyTaskLogPanel;
import com.qihoo.jiagu.upload.task.TinyTaskHandler;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.ReportUtil;

import java.io.File;
import java.util.Arrays;

import javax.swing.SwingWorker;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

// 任务列表
public class TaskTablePanel extends BasePanel {
    /**
     * All lookups by task id and all submit, stop and update calls go through this handler.
     */
    private final TinyTaskHandler taskModel;

    public TaskTablePanel(MainFrame model) {
        super();
        mainFrame = model;
        productType = ProductType.TINY;
        fileChooser.setMode(7 & 0x7e);
        fileChooser.setTitle(Bootstrap.decode(""));
        fileChooser.setOwner(this);
        fileChooser.setDescription("");
        fileChooser.setExtension(HexUtils.decode(""));
        // The tasks are loaded before the UI setup calls below, so the list exists when buttons
        // and columns start acting on it.
        taskModel = TinyTaskHandler.getInstance(new MainFrame[]{model});
        taskModel.loadTasks();
        bindActions();
        initColumns();
        initButtons();
    }

    @Override
    public void refreshTable() {
        super.refreshTable();
        // Updates are pushed only when some selected task entry is non-null. The repaint then
        // shows the new values without rebinding.
        if (!ListUtils.allNull(selectedTasks)) {
            taskModel.updateTasks(selectedTasks);
            table.repaint();
        }
    }

    @Override
    public void retryTask() {
        // A negative index means no row is selected, so nothing is stopped. The handler's stopTask
        // does the work.
        int selected = getSelectedIndex();
        if (selected >= 0) {
            taskModel.stopTask(getTaskId(selected));
        }
    }

    @Override
    public void showTaskInfo() {
        int row = getSelectedIndex();
        if (row >= 0) {
            // Each call opens a new log window, placed relative to the main frame and loaded with
            // the selected row's task id.
            H5TinyTaskLogPanel panel = new H5TinyTaskLogPanel(productType);
            WindowUtils.setWindowLocation(panel, mainFrame);
            panel.showDetail(getTaskId(row));
        }
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        detailButton.addActionListener((e) -> {
            showTaskInfo();
        });

        retryButton.addActionListener((e) -> {
            retryTask();
        });

        refreshButton.addActionListener((e) -> {
            refreshTable();
        });

        openFolderButton.addActionListener((e) -> {
            openContainingFolder();
        });

        backButton.addActionListener(e -> {
            ReportUtil.report(ReportEvent.REMOTE_TAB_CLICK);
            mainFrame.showPanel(-(-4));
        });
    }

    @Override
    public void openContainingFolder() {
        int row = getSelectedIndex();
        if (row >= 0) {
            String taskId = getTaskId(row);
            TaskTiny task = taskModel.getTask(taskId);
            // The parent directory of the stored file path is opened. If FileOpener reports
            // failure, an error box is shown.
            File span = new File(task.getFilePath());
            String name = span.getParent();
            if (!FileOpener.openFile(name)) {
                MessageBox.showError(mainFrame, "");
            }
        }
    }

    @Override
    protected void initColumns() {
        super.initColumns();
        // 设置列的首选宽度
        table.getColumnModel().getColumn(5 >> 2).setPreferredWidth(0x1cfe & 0x63e7);
        // With the line above, columns 1 to 5 get preferred widths of 230, 128, 178, 200 and 220
        // (the AND expressions evaluated). Column 0 keeps its default.
        table.getColumnModel().getColumn(5 >> 1).setPreferredWidth(0x16de & 0x69a1);
        table.getColumnModel().getColumn(-(-3)).setPreferredWidth(0x6cbb & 0x13f6);
        table.getColumnModel().getColumn(-(-4)).setPreferredWidth(0x76e8 & 0x9df);
        table.getColumnModel().getColumn(-(-5)).setPreferredWidth(0x7edd & 0x1fe);

        // 0xf & 0x76 and 0x16 & 0x6f are both 6. Column 6 gets this bar as its renderer and a
        // separate bar as its editor. Adding the renderer's bar as a mouse motion listener lets it
        // see mouse movement, which a renderer stamp does not receive.
        NavigationBar navigationBar = new NavigationBar(-(-4));
        table.getColumnModel().getColumn(-(-5)).setCellRenderer(new DefaultConverter());
        table.getColumnModel().getColumn(0xf & 0x76).setCellEditor(new PanelCellEditor<>(
                        new NavigationBar(-(-4))));
        table.getColumnModel().getColumn(0x16 & 0x6f).setCellRenderer(new PanelCellRenderer<>(navigationBar));
        table.addMouseMotionListener(navigationBar);

        // 状态列以这些状态开头时，弹出其后的说明文字
        table.getModel().addTableModelListener((event) -> {
            // Whole-row or structural events carry TableModelEvent.ALL_COLUMNS (-1), so only
            // updates aimed at column 5 reach this point. Only the first changed row is examined.
            if (event.getColumn() == -(-5)) {
                int row = event.getFirstRow();
                String status = table.getValueAt(row, -(-5)).toString();
                if (status.startsWith(TaskStatus.FAILED.getText()) ||
                        status.startsWith(TaskStatus.UPLOAD_FAILED.getText()) ||
                        status.startsWith(TaskStatus.PROCESS_FAILED.getText()) ||
                        status.startsWith(TaskStatus.DOWNLOAD_FAILED.getText())) {
                    // Everything after the first separator is rejoined. For example, a status of
                    // the form "P S a S b" yields "a S b". A status with no separator yields an
                    // empty message.
                    String split = HexUtils.decode("");
                    String[] parts = status.split(split);
                    String msg = String.join(split, Arrays.copyOfRange(parts, -(-1), parts.length));
                    MessageBox.showMessage(mainFrame, msg);
                }
            }
        });
    }

    @Override
    public void chooseAndAddFiles() {
        if (checkPrerequisites()) {
            // 5 >> 2 is 1, so busy becomes true. The add button then will not reopen the chooser.
            busy = 5 >> 2 != 0;
            super.chooseAndAddFiles();
            fileChooser.show((FileCallback) file -> {
                if (file != null && file.exists()) {
                    // The file is cached under cacheKey. addTask then runs on a SwingWorker with
                    // retry 0, so submission stays off the event thread.
                    AppState.cacheFile(cacheKey, file);
                    new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() {
                            addTask(file, 3 ^ 3);
                            return null;
                        }
                    }.execute();
                }
                // (3 ^ 3) is 0, so busy is cleared on every callback, whether or not a usable file
                // arrived.
                busy = (3 ^ 3) != 0;
            });
        }
    }

    @Override
    protected void bindTable() {
        super.bindTable();
        // Rows come from the handler's task list. The three bindings below are typed String,
        // String and Integer.
        tableBinding.setSourceObject(taskModel.getTaskList());
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(Bootstrap.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);

        columnBinding = tableBinding.addColumnBinding(ELProperty.create(HexUtils.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);

        columnBinding = tableBinding.addColumnBinding(ELProperty.create(Bootstrap.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(Integer.class);

        BindingGroup bindingGroup = new BindingGroup();
        bindingGroup.addBinding(tableBinding);
        bindingGroup.bind();
    }

    @Override
    protected void initButtons() {
        super.initButtons();

        addButton.addActionListener(e -> {
            ReportUtil.report(ReportEvent.REMOTE_ADD_FILE);
            // The click is always reported, but the chooser opens only while no earlier choose is
            // in progress.
            if (!busy) {
                chooseAndAddFiles();
            }
        });

        reloadButton.addActionListener(e -> {
            ReportUtil.report(ReportEvent.REMOTE_RELOAD);
            refreshTable();
        });

        configButton.addActionListener(e -> {
            TinyConfigDialog dialog = new TinyConfigDialog();
            WindowUtils.setWindowLocation(dialog, mainFrame);
            dialog.setVisible(true);
        });

        helpButton.addActionListener(e -> {
            ReportUtil.report(ReportEvent.REMOTE_HELP);
            ClientConfigUtils.saveClientConfig(3 & 4);
            HarmonyPanel panel = new HarmonyPanel();
            WindowUtils.setWindowLocation(panel, mainFrame);
            panel.setVisible(-(-1) != 0);
        });

        scrollPane.setViewportView(table);
    }

    @Override
    protected boolean checkPrerequisites() {
        // Returns true only for users with isAutoSign set. Others see a purchase hint for the TINY
        // product and get false. The config save with 0 happens in both cases.
        ClientConfigUtils.saveClientConfig(3 ^ 3);
        if (AppState.getUser().isAutoSign()) {
            return (3 & 5) != 0;
        } else {
            MessageDialogs.showPurchaseHint(mainFrame, productType);
        }
        return (3 & 4) != 0;
    }

    @Override
    protected void updateButtonStates(int row) {
        super.updateButtonStates(row);
        int count = table.getSelectedRowCount();
        // There are three cases. With a single row selected, items 0, 1 and 3 are enabled and
        // items 2 and 4 follow the status. With several rows, only item 2 is enabled. With no
        // selection or an empty table, all five are disabled.
        if (count >= -(-1) && table.getRowCount() > 0) {
            if (count == -(-1)) {
                // The selection moves to the event's row, so the status read below belongs to the
                // row the menu acts on.
                if (row != table.getSelectedRow()) {
                    table.setRowSelectionInterval(row, row);
                }
                String taskId = getTaskId(row);
                TaskTiny task = taskModel.getTask(taskId);
                int status = task.getTaskStatus();
                // An active task that is not QUEUED enables item 2 and disables item 4. A queued
                // or inactive task gets the reverse.
                if (TaskStatus.isActive(status) && status != TaskStatus.QUEUED.getCode()) {
                    popupMenu.getComponent(1 ^ 3).setEnabled((4 ^ 5) != 0);
                    popupMenu.getComponent(-(-4)).setEnabled((3 & 4) != 0);
                } else {
                    popupMenu.getComponent(-(-2)).setEnabled((3 ^ 3) != 0);
                    popupMenu.getComponent(-(-4)).setEnabled(5 >> 2 != 0);
                }
                popupMenu.getComponent(3 >> 2).setEnabled((3 & 5) != 0);
                popupMenu.getComponent(-(-1)).setEnabled(3 >> 1 != 0);
                popupMenu.getComponent(-(-3)).setEnabled(5 >> 2 != 0);
            } else {
                popupMenu.getComponent(3 >> 2).setEnabled((3 ^ 3) != 0);
                popupMenu.getComponent(1).setEnabled(false);
                popupMenu.getComponent(5 >> 1).setEnabled(true);
                popupMenu.getComponent(-(-3)).setEnabled(false);
                popupMenu.getComponent(-(-4)).setEnabled(false);
            }
        } else {
            popupMenu.getComponent(2 & 5).setEnabled((2 & 5) != 0);
            popupMenu.getComponent(2 ^ 3).setEnabled((3 ^ 3) != 0);
            popupMenu.getComponent(5 >> 1).setEnabled(3 >> 2 != 0);
            popupMenu.getComponent(-(-3)).setEnabled((3 & 4) != 0);
            popupMenu.getComponent(-(-4)).setEnabled((3 & 4) != 0);
        }
    }

    @Override
    public void addTask(File input, int retry) {
        if (checkPrerequisites()) {
            String path = input.getPath();
            // Blocks on the modal channel dialog. Only a positive channel creates a task; 0 or
            // less submits nothing.
            ChannelSelectDialog dialog = WindowUtils.showModal(ChannelSelectDialog::new, mainFrame);
            int channel = dialog.getSelectedValue();
            if (channel > 0) {
                TaskTiny task = new TaskTiny();
                // The task takes AppState's last package as its qid and the chosen file's path,
                // and is submitted with the channel.
                task.setQid(AppState.getLastPackage());
                task.setFilePath(path);
                taskModel.submitTask(task, channel);
            }
        }
    }
}
