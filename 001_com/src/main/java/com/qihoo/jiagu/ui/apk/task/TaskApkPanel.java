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
import com.qihoo.jiagu.ui.table.CodeMapper;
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
import com.qihoo.jiagu.ui2.help.guide.HelpDialog;
import com.qihoo.jiagu.ui.tasklog.ApkTaskLogPanel;
import com.qihoo.jiagu.ui2.tools.VipToolDialog;
import com.qihoo.jiagu.download.base.VipGate;
import com.qihoo.jiagu.upload.task.ApkTaskManager;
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

    private final ApkTaskManager tableModel;
    private ImageButton2 addButton, removeButton;

    public TaskApkPanel(MainFrame frame) {
        this.frame = frame;
        this.productType = ProductType.APK;
        tableConfig.setPanelType(7);
        tableConfig.setTitle(StringDecoder.decode(""));
        tableConfig.setOwner(this);
        tableConfig.setDescription("");
        tableConfig.setKeyProperty(TaskApk.decode(""));
        tableModel = ApkTaskManager.getInstance(new MainFrame[]{frame});
        tableModel.init();
        bindListeners();
        setupTable();
        setupButtons();
    }

    @Override
    public void addFile(File file, int packageId) {
        TaskApk taskApk = new TaskApk();
        taskApk.setQid(AppState.getLastPackage());
        taskApk.setFilePath(file.getPath());
        tableModel.addTask(taskApk, packageId < 1);
        busy = false;
    }

    @Override
    public void addFileWithMd5(File file, int packageId, String md5) {
        TaskApk taskApk = new TaskApk();
        taskApk.setQid(AppState.getLastPackage());
        taskApk.setFilePath(file.getPath());
        taskApk.setFileMd5(md5);
        tableModel.addTask(taskApk, packageId < 1);
        busy = false;
    }

    @Override
    protected void bindColumns() {
        super.bindColumns();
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
    protected void setupButtons() {
        super.setupButtons();
        uploadButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.UPLOAD_CLICK);
            VipGate gate = new VipGate();
            if (gate.checkLicense(frame, ProductType.APK)) {
                AccountPhoneBoundParser parser = ParserFactory.createAccountPhoneBoundParser();
                if (parser != null) {
                    AccountPhoneBoundInfo info = parser.getAccountPhoneBoundInfo();
                    if (info == null || info.getCode() == 0) {

                        if (!busy) {
                            busy = true;
                            onFilesDropped();
                        }

                    } else {
                        switch (MessageBox.showMessageWithTitleAndType(frame,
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
                    MessageBox.showWarningMessage(frame,
                            "");
                }
            }
        });
        reloadButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.RELOAD_CLICK);
            refreshTable();
        });
        addButton = new ImageButton2("");
        addButton.setIcon(SvgIcons.createSvgIcon(StringDecoder.decode(""), 20));
        addButton.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            if (AppState.getVipInfo().isVip()) {
                ReportUtil.report(ActionCmd.SIGN_INFO_CLICK);
                SignInfoTablePanel panel = new SignInfoTablePanel(productType);
                WindowUtils.setWindowLocation(panel, frame);
                panel.setVisible(true);
            } else {
                validatePath(StringDecoder.decode(""));
            }
        });
        addButton.addMouseListener(SwingUtils.createSimpleHoverListener(addButton));
        GridBagConstraints gbc_addButton = new GridBagConstraints();
        gbc_addButton.fill = GridBagConstraints.BOTH;
        gbc_addButton.insets = padding;
        gbc_addButton.gridx = 4;
        gbc_addButton.gridy = 0;
        controlPanel.add(addButton, gbc_addButton);
        removeButton = new ImageButton2("");
        removeButton.setIcon(SvgIcons.createSvgIcon(TaskApk.decode(""), 20));
        removeButton.addActionListener(e -> {
            ClientConfigUtils.saveClientConfig(0);
            if (AppState.getVipInfo().isVip()) {
                ReportUtil.report(ActionCmd.VIP_TOOL_CLICK);
                VipToolDialog panel = new VipToolDialog();
                WindowUtils.setWindowLocation(panel, frame);
                panel.setVisible(true);
            } else {
                validatePath(TaskApk.decode(""));
            }
        });
        removeButton.addMouseListener(SwingUtils.createSimpleHoverListener(removeButton));
        GridBagConstraints gbc_removeButton = new GridBagConstraints();
        gbc_removeButton.fill = GridBagConstraints.BOTH;
        gbc_removeButton.insets = padding;
        gbc_removeButton.gridx = 5;
        gbc_removeButton.gridy = 0;
        controlPanel.add(removeButton, gbc_removeButton);
        helpButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.HELP_CLICK);
            HelpDialog dialog = new HelpDialog();
            WindowUtils.setWindowLocation(dialog, frame);
            dialog.setVisible(true);
        });
        tableScrollPane.setViewportView(table);
    }

    private void validatePath(String title) {
        int n = MessageBox.showMessageWithType(frame,
                title,
                DialogOptions.VIP_REQUIRED);
        if (n == 0) {
            BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
        }
    }

    @Override
    protected void setupTable() {
        super.setupTable();
        table.getColumnModel().getColumn(1).setPreferredWidth(158);
        table.getColumnModel().getColumn(2).setPreferredWidth(60);
        table.getColumnModel().getColumn(3).setPreferredWidth(105);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
        table.getColumnModel().getColumn(5).setPreferredWidth(70);
        table.getColumnModel().getColumn(6).setPreferredWidth(160);
        NavigationBar bar = new NavigationBar(1);
        table.getColumnModel().getColumn(6).setCellRenderer(new CodeMapper());
        table.getColumnModel().getColumn(7).setCellEditor(new PanelCellEditor<>(new NavigationBar(1)));
        table.getColumnModel().getColumn(7).setCellRenderer(new PanelCellRenderer<>(bar));
        table.addMouseMotionListener(bar);
        // 状态列变化时显示错误详情
        table.getModel().addTableModelListener(e -> {
            if (e.getColumn() == 6) {
                int rowIndex = e.getFirstRow();
                String filePath = "";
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
                    MessageBox.showErrorMessage(frame, errorMessage);
                }
            }
        });
    }

    @Override
    public void openFileFolder() {
        int row = selectedRow();
        if (row >= 0) {
            String taskKey = taskKeyAt(row);
            TaskApk taskPojo = tableModel.getTask(taskKey);
            File f = new File(taskPojo.getFilePath());
            boolean opened = FileOpener.openFile(f.getParent());
            if (!opened) MessageBox.showHintMessage(frame, "");
        }
    }

    @Override
    public void deleteTask() {
        int row = selectedRow();
        if (row >= 0) {
            tableModel.removeTask(taskKeyAt(row));
        }
    }

    @Override
    public void showTaskDetail() {
        int idx = selectedRow();
        if (idx >= 0) {
            String key = taskKeyAt(idx);
            ApkTaskLogPanel detailPanel = new ApkTaskLogPanel();
            WindowUtils.setWindowLocation(detailPanel, frame);
            detailPanel.showDetail(key);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Connect listeners
        detailButton.addActionListener(e -> showTaskDetail());
        deleteButton.addActionListener(e -> deleteTask());
        refreshButton.addActionListener(e -> refreshTable());
        openFolderButton.addActionListener(e -> openFileFolder());
        homeButton.addActionListener(e -> {
            ReportUtil.report(ActionCmd.HOME_CLICK);
            frame.showPage(1);
        });
    }

    @Override
    public void onFilesDropped() {
        super.onFilesDropped();
        // 文件拖放监听器
        dropTarget.setFileDropListener(files -> {
            if (!ListUtils.allNull(files)) {
                AppState.cacheFile(cacheKey, (File) files.get(0));
                new ApkFileLoader(this, files).execute();
            }
            busy = false;
            pendingFiles.clear();
        });
    }

    @Override
    public void refreshTable() {
        super.refreshTable();
        if (!ListUtils.allNull(selectedKeys)) {
            tableModel.reload(selectedKeys);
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
                if (idx != row) {
                    table.setRowSelectionInterval(idx, idx);
                }
                String key = taskKeyAt(idx);
                TaskApk tuple = tableModel.getTask(key);

                int state = tuple.getTaskStatus();
                if (ApkStatusCodes.isFinished(state) && state != ApkStatusCodes.SUCCESS.getCode()) {
                    buttonBar.getComponent(2).setEnabled(true);
                    buttonBar.getComponent(4).setEnabled(false);
                } else {
                    buttonBar.getComponent(2).setEnabled(false);
                    buttonBar.getComponent(4).setEnabled(true);
                }
                buttonBar.getComponent(0).setEnabled(true);
                buttonBar.getComponent(1).setEnabled(true);
                buttonBar.getComponent(3).setEnabled(true);

            } else {
                buttonBar.getComponent(0).setEnabled(false);
                buttonBar.getComponent(1).setEnabled(true);
                buttonBar.getComponent(2).setEnabled(false);
                buttonBar.getComponent(3).setEnabled(false);
                buttonBar.getComponent(4).setEnabled(false);
            }
        } else {
            buttonBar.getComponent(0).setEnabled(false);
            buttonBar.getComponent(1).setEnabled(false);
            buttonBar.getComponent(2).setEnabled(false);
            buttonBar.getComponent(3).setEnabled(false);
            buttonBar.getComponent(4).setEnabled(false);
        }
    }
}
