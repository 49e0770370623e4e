/*
 * Builds the APK task tab: a table bound to the shared ApkTaskManager's task list, toolbar
 * buttons, and a right-click menu whose items follow the selected task's status. Adding files runs
 * add-button click → license and phone-binding checks → busy set → chooseAndAddFiles →
 * ApkFileLoader in the background → addTaskWithMd5 once per unique file. The inherited busy flag
 * blocks a second file choice until the chooser returns nothing or a task is queued. Row actions
 * turn the selected row into a task id and look the TaskApk up in the manager.
 */
package com.qihoo.jiagu.ui.apk.task;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.ActionCmd;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.network.parser.account.AccountPhoneBoundParser;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.harmony.SignInfoTablePanel;
import com.qihoo.jiagu.ui.info2.HtmlPanel;
import com.qihoo.jiagu.ui.tasklog.ApkTaskLogPanel;
import com.qihoo.jiagu.ui2.tools.VipToolDialog;
import com.qihoo.jiagu.download.base.VipGate;
import com.qihoo.jiagu.upload.manager.ApkTaskManager;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.ParserFactory;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.SvgIcons;
import com.alveto.core.cert.StringDecoder;

import java.awt.GridBagConstraints;
import java.io.File;
import java.util.Arrays;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

/**
 * APP加固任务标签
 */
public class TaskApkPanel extends BasePanel {

    /**
     * Shared manager from getInstance: it holds the task list the table binds to and resolves task
     * ids to TaskApk for the row actions.
     */
    private final ApkTaskManager tableModel;
    private ImageButton2 signInfoButton, vipToolButton;

    /**
     * The model is created and initialised before bindActions, initColumns and initButtons, so the
     * listeners they register have a model to use.
     */
    public TaskApkPanel(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        this.productType = ProductType.APK;
        fileChooser.setMode(7);
        fileChooser.setTitle(StringDecoder.decode(""));
        fileChooser.setOwner(this);
        fileChooser.setDescription("");
        fileChooser.setExtension(TaskApk.decode(""));
        tableModel = ApkTaskManager.getInstance(new MainFrame[]{mainFrame});
        tableModel.init();
        bindActions();
        initColumns();
        initButtons();
    }

    @Override
    public void addTask(File file, int packageId) {
        TaskApk taskApk = new TaskApk();
        taskApk.setQid(AppState.getLastPackage());
        taskApk.setFilePath(file.getPath());
        tableModel.addTask(taskApk, packageId < 1);
        busy = false;
    }

    @Override
    public void addTaskWithMd5(File file, int packageId, String md5) {
        TaskApk taskApk = new TaskApk();
        taskApk.setQid(AppState.getLastPackage());
        taskApk.setFilePath(file.getPath());
        taskApk.setFileMd5(md5);
        tableModel.addTask(taskApk, packageId < 1);
        busy = false;
    }

    @Override
    protected void bindTable() {
        super.bindTable();
        tableBinding.setSourceObject(tableModel.getTasks());
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(StringDecoder.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(TaskApk.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(StringDecoder.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(TaskApk.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(Integer.class);
        BindingGroup bindingGroup = new BindingGroup();
        bindingGroup.addBinding(tableBinding);
        bindingGroup.bind();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // License check first, then phone binding: a null info or code 0 counts as bound. Any
        // other code shows the phone-not-bound dialog, where answer 0 opens the VIP packages page
        // and 1 opens another page. A null parser shows a warning instead.
        addButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.UPLOAD_CLICK);
            VipGate gate = new VipGate();
            if (gate.checkLicense(mainFrame, ProductType.APK)) {
                AccountPhoneBoundParser parser = ParserFactory.createAccountPhoneBoundParser();
                if (parser != null) {
                    AccountPhoneBoundInfo info = parser.getAccountPhoneBoundInfo();
                    if (info == null || info.getCode() == 0) {

                        // Stops a double click from opening a second chooser while a batch is
                        // still being chosen or loaded.
                        if (!busy) {
                            busy = true;
                            chooseAndAddFiles();
                        }

                    } else {
                        switch (MessageBox.showMessageWithTitleAndType(mainFrame,
                                "", "", DialogOptions.PHONE_NOT_BOUND)) {
                            case 0:
                                BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
                                break;
                            case 1:
                                BrowserLauncher.openBrowser("");
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    MessageBox.showWarningMessage(mainFrame,
                            "");
                }
            }
        });
        reloadButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.RELOAD_CLICK);
            refreshTable();
        });
        signInfoButton = new ImageButton2("");
        signInfoButton.setIcon(SvgIcons.createSvgIcon(StringDecoder.decode(""), 20));
        signInfoButton.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            // Users without APK VIP get the VIP-required dialog through validatePath instead of
            // the signing-info window; the tools button below follows the same pattern.
            if (AppState.getVipInfo().isApkVip()) {
                ReportUtil.report(ActionCmd.SIGN_INFO_CLICK);
                SignInfoTablePanel panel = new SignInfoTablePanel(ProductType.PRIMARY);
                WindowUtils.setWindowLocation(panel, mainFrame);
                panel.setVisible(true);
            } else {
                validatePath(StringDecoder.decode(""));
            }
        });
        signInfoButton.addMouseListener(SwingUtils.createSimpleHoverListener(signInfoButton));
        // Places signInfoButton at grid column 4, row 0 of buttonPanel. The constraints for
        // vipToolButton below use column 5.
        GridBagConstraints gbc_addButton = new GridBagConstraints();
        gbc_addButton.fill = GridBagConstraints.BOTH;
        gbc_addButton.insets = insets;
        gbc_addButton.gridx = 4;
        gbc_addButton.gridy = 0;
        buttonPanel.add(signInfoButton, gbc_addButton);
        vipToolButton = new ImageButton2("");
        vipToolButton.setIcon(SvgIcons.createSvgIcon(TaskApk.decode(""), 20));
        vipToolButton.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            if (AppState.getVipInfo().isApkVip()) {
                ReportUtil.report(ActionCmd.VIP_TOOL_CLICK);
                VipToolDialog panel = new VipToolDialog();
                WindowUtils.setWindowLocation(panel, mainFrame);
                panel.setVisible(true);
            } else {
                validatePath(TaskApk.decode(""));
            }
        });
        vipToolButton.addMouseListener(SwingUtils.createSimpleHoverListener(vipToolButton));
        GridBagConstraints gbc_removeButton = new GridBagConstraints();
        gbc_removeButton.fill = GridBagConstraints.BOTH;
        gbc_removeButton.insets = insets;
        gbc_removeButton.gridx = 5;
        gbc_removeButton.gridy = 0;
        buttonPanel.add(vipToolButton, gbc_removeButton);
        helpButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.HELP_CLICK);
            HtmlPanel dialog = new HtmlPanel();
            WindowUtils.setWindowLocation(dialog, mainFrame);
            dialog.setVisible(true);
        });
        scrollPane.setViewportView(table);
    }

    /**
     * Uses the title only for the VIP-required dialog. Answer 0 opens the VIP packages page, and
     * any other answer does nothing.
     */
    private void validatePath(String title) {
        int n = MessageBox.showMessageWithType(mainFrame,
                title,
                DialogOptions.VIP_REQUIRED);
        if (n == 0) {
            BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
        }
    }

    @Override
    protected void initColumns() {
        super.initColumns();
        table.getColumnModel().getColumn(1).setPreferredWidth(158);
        table.getColumnModel().getColumn(2).setPreferredWidth(60);
        table.getColumnModel().getColumn(3).setPreferredWidth(105);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
        table.getColumnModel().getColumn(5).setPreferredWidth(70);
        table.getColumnModel().getColumn(6).setPreferredWidth(160);
        // The renderer's bar also receives table mouse-motion events; the editor gets its own
        // separate NavigationBar.
        NavigationBar bar = new NavigationBar(1);
        table.getColumnModel().getColumn(6).setCellRenderer(new DefaultConverter());
        table.getColumnModel().getColumn(7).setCellEditor(new PanelCellEditor<>(new NavigationBar(1)));
        table.getColumnModel().getColumn(7).setCellRenderer(new PanelCellRenderer<>(bar));
        table.addMouseMotionListener(bar);
        // 状态列变化时显示错误详情
        table.getModel().addTableModelListener(e -> {
            if (e.getColumn() == 6) {
                int rowIndex = e.getFirstRow();
                String filePath = "";
                // Reading the path is best effort: any exception leaves it empty, and the error is
                // shown without a path.
                try {
                    filePath = table.getValueAt(rowIndex, 1).toString();
                } catch (Exception ignored) {
                }
                String task = table.getValueAt(rowIndex, 6).toString();
                if (task.startsWith(ApkStatusCodes.UPLOAD_FAILED.getText())
                        || task.startsWith(ApkStatusCodes.PROTECT_FAILED.getText())
                        || task.startsWith(ApkStatusCodes.SIGN_FAILED.getText())
                        || task.startsWith(ApkStatusCodes.DOWNLOAD_FAILED.getText())) {
                    String arr = StringDecoder.decode("");
                    String[] it = task.split(arr);
                    String errorMessage = StringUtils2.isBlank(filePath) ? String.join(arr, Arrays.copyOfRange(it, 1, it.length)) :
                            filePath + " " + String.join(arr, Arrays.copyOfRange(it, 1, it.length));
                    MessageBox.showErrorMessage(mainFrame, errorMessage);
                }
            }
        });
    }

    @Override
    public void openContainingFolder() {
        int row = getSelectedIndex();
        if (row >= 0) {
            String taskKey = getTaskId(row);
            TaskApk taskPojo = tableModel.getTask(taskKey);
            File f = new File(taskPojo.getFilePath());
            boolean opened = FileOpener.openFile(f.getParent());
            if (!opened) MessageBox.showHintMessage(mainFrame, "");
        }
    }

    @Override
    public void retryTask() {
        int row = getSelectedIndex();
        if (row >= 0) {
            tableModel.removeTask(getTaskId(row));
        }
    }

    @Override
    public void showTaskInfo() {
        int idx = getSelectedIndex();
        if (idx >= 0) {
            String key = getTaskId(idx);
            ApkTaskLogPanel detailPanel = new ApkTaskLogPanel();
            WindowUtils.setWindowLocation(detailPanel, mainFrame);
            detailPanel.showDetail(key);
        }
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        // Connect listeners
        detailButton.addActionListener(e -> showTaskInfo());
        retryButton.addActionListener(e -> retryTask());
        refreshButton.addActionListener(e -> refreshTable());
        openFolderButton.addActionListener(e -> openContainingFolder());
        // Records the click, then switches the main frame to panel 1.
        backButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.HOME_CLICK);
            mainFrame.showPanel(1);
        });
    }

    @Override
    public void chooseAndAddFiles() {
        super.chooseAndAddFiles();
        // 文件拖放监听器
        fileChooser.chooseFiles(files -> {
            if (!ListUtils.allNull(files)) {
                AppState.cacheFile(cacheKey, (File) files.get(0));
                new ApkFileLoader(this, files).execute();
                // the worker empties the pending files and frees the panel when it is done
                return;
            }
            busy = false;
            pendingFiles.clear();
        });
    }

    @Override
    public void refreshTable() {
        super.refreshTable();
        if (!ListUtils.allNull(selectedTasks)) {
            tableModel.reload(selectedTasks);
            table.repaint();
        }
    }

    @Override
    protected void updateButtonStates(int idx) {
        super.updateButtonStates(idx);
        int selectedCount = table.getSelectedRowCount();
        if (selectedCount >= 1 && table.getRowCount() > 0) {
            if (selectedCount == 1) {
                int row = table.getSelectedRow();
                // Moves the single selection onto idx, so the task looked up below and the
                // selected row are the same.
                if (idx != row) {
                    table.setRowSelectionInterval(idx, idx);
                }
                String key = getTaskId(idx);
                TaskApk tuple = tableModel.getTask(key);

                int state = tuple.getTaskStatus();
                if (ApkStatusCodes.isFinished(state) && state != ApkStatusCodes.SUCCESS.getCode()) {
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
}
