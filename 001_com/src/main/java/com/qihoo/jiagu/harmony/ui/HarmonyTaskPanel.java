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
import com.qihoo.jiagu.ui.SignContext;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.harmony2.HarmonyHelpDialog;
import com.qihoo.jiagu.harmony.SignHarmonyPanel;
import com.qihoo.jiagu.ui.tasklog.HarmonyTaskLogPanel;
import com.qihoo.jiagu.upload.task.TaskManager;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.zip.ZipArchive2;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.table.CodeMapper;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;

import java.awt.GridBagConstraints;
import java.io.File;
import java.util.Arrays;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

public class HarmonyTaskPanel extends BasePanel {
    private final TaskManager taskManager;
    private ImageButton2 settingsButton;

    @Override
    protected void configureTable() {
        super.configureTable();
        table.getColumnModel().getColumn(1).setPreferredWidth(158);
        table.getColumnModel().getColumn(2).setPreferredWidth(80);
        table.getColumnModel().getColumn(3).setPreferredWidth(105);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
        table.getColumnModel().getColumn(5).setPreferredWidth(70);
        table.getColumnModel().getColumn(6).setPreferredWidth(160);
        NavigationBar navBar = new NavigationBar(6);
        table.getColumnModel().getColumn(6).setCellRenderer(new CodeMapper());
        table.getColumnModel().getColumn(7).setCellEditor(new PanelCellEditor<>(new NavigationBar(6)));
        table.getColumnModel().getColumn(7).setCellRenderer(new PanelCellRenderer<>(navBar));
        table.addMouseMotionListener(navBar);
        table.getModel().addTableModelListener(e -> {
            if (e.getColumn() == 6) {
                int firstRow = e.getFirstRow();
                String status = table.getValueAt(firstRow, 6).toString();
                // These states carry a detail message after the separator
                if (status.startsWith(ApkStatusCodes.FAILED.getText()) || status.startsWith(ApkStatusCodes.ERROR.getText()) || status
                        .startsWith(ApkStatusCodes.REJECTED.getText()) || status.startsWith(ApkStatusCodes.EXPIRED.getText())) {
                    String sep = ParamNames.get("");
                    String[] split = status.split(sep);
                    status = String.join(sep, Arrays.copyOfRange(split, 1, split.length));
                    MessageBox.showMessage6(context, status);
                }
            }
        });
    }

    @Override
    public void chooseFiles() {
        if (checkReady()) {
            loading = true;
            super.chooseFiles();
            dropTarget.addFileDropListener((FileDropListener) files -> {
                if (!ListUtils.allNull(files)) {
                    AppState.cacheFile(cacheKey, (File) files.get(0));
                    new HarmonyFileScanWorker(this, files).execute();
                }
                loading = false;
                pendingFiles.clear();
            });
        }
    }

    @Override
    protected void bindTable() {
        super.bindTable();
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
    public void openFolder() {
        int rowIndex = getSelectedIndex();
        if (rowIndex >= 0) {
            String taskID = getItem(rowIndex);
            if (!FileOpener.openFile(new File(taskManager.findTask(taskID).getFilePath()).getParent())) {
                MessageBox.showMessage9(this.context, "");
            }
        }
    }

    public HarmonyTaskPanel(SignContext context) {
        this.context = context;
        this.productType = ProductType.HARMONY;
        tracker.setMode(7);
        tracker.setTitle(ZipArchive2.decode(""));
        tracker.setParent(this);
        tracker.setDescription("");
        tracker.setExtensions(ParamNames.get(""));
        taskManager = TaskManager.create(new SignContext[]{context});
        taskManager.start();
        bindActions();
        configureTable();
        buildButtons();
    }

    @Override
    public void showDetails() {
        int rowIndex = getSelectedIndex();
        if (rowIndex >= 0) {
            HarmonyTaskLogPanel logPanel = new HarmonyTaskLogPanel();
            WindowUtils.setWindowLocation(logPanel, this.context);
            logPanel.showDetail(getItem(rowIndex));
        }
    }

    @Override
    protected void buildButtons() {
        super.buildButtons();
        addFilesButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_SELECT_FILES_CLICK);
            if (!loading) {
                chooseFiles();
            }
        });
        chooseButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_REFRESH_CLICK);
            refresh();
        });
        settingsButton = new ImageButton2("");
        settingsButton.setIcon(SvgIcons.createSvgIcon(ZipArchive2.decode(""), 20));
        settingsButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_SIGN_CLICK);
            ClientConfigUtils.saveClientConfig(0);
            if (AppState.getSession().isVip()) {
                SignHarmonyPanel signHarmonyPanel = new SignHarmonyPanel(productType);
                WindowUtils.setWindowLocation(signHarmonyPanel, context);
                signHarmonyPanel.setVisible(true);
            } else {
                int result = MessageBox.showMessageWithType8(context, ZipArchive2.decode(""),
                        DialogOptions.UPGRADE_OPTIONS);
                if (0 == result) {
                    BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
                }
            }
        });
        settingsButton.addMouseListener(SwingUtils.createSimpleHoverListener(settingsButton));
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
            WindowUtils.setWindowLocation(harmonyHelp, this.context);
            harmonyHelp.setVisible(true);
        });
        scrollPane.setViewportView(this.table);
    }

    @Override
    public void retryTask() {
        int rowIndex = getSelectedIndex();
        if (rowIndex >= 0) {
            taskManager.retry(getItem(rowIndex));
        }
    }

    @Override
    public void addTask(File file, int attempt, String md5) {
        if (attempt >= 1 || checkReady()) {
            TaskHarmony task = new TaskHarmony();
            task.setQid(AppState.getLastPackage());
            task.setFilePath(file.getPath());
            task.setFileMd5(md5);
            taskManager.enqueue(task, attempt < 1);
            loading = false;
        } else {
            loading = false;
        }
    }

    @Override
    protected boolean checkReady() {
        ClientConfigUtils.saveClientConfig(0);
        boolean readyFlag = AppState.getSession().isVip();
        if (readyFlag) {
            readyFlag = LoginService.getInstance().isLoggedIn();
            if (!readyFlag) {
                MessageBox.showMessage6(this.context, "");
            }
        } else {
            MessageDialogs.showPurchaseHint(this.context, productType);
        }
        return readyFlag;
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        detailsButton.addActionListener(e -> showDetails());
        retryButton.addActionListener(e -> retryTask());
        refreshButton.addActionListener(e -> refresh());
        openFolderButton.addActionListener(e -> openFolder());
        clearButton.addActionListener(e -> {
            ReportUtil.report(ReportEvents.HARMONY_CLEAR_CLICK);
            context.showPage(1);
        });
    }

    @Override
    protected void updateButtons(int rowIndex) {
        super.updateButtons(rowIndex);
        int selectedRows = table.getSelectedRowCount();
        if (selectedRows >= 1 && table.getRowCount() > 0) {
            if (selectedRows == 1) {
                if (rowIndex != table.getSelectedRow()) {
                    table.setRowSelectionInterval(rowIndex, rowIndex);
                }
                String taskId = getItem(rowIndex);
                int state = taskManager.findTask(taskId).getTaskStatus();
                if (ApkStatusCodes.isEnded(state) && state != ApkStatusCodes.COMPLETED.getCode()) {
                    toolbar.getComponent(2).setEnabled(true);
                    toolbar.getComponent(4).setEnabled(false);
                } else {
                    toolbar.getComponent(2).setEnabled(false);
                    toolbar.getComponent(4).setEnabled(true);
                }
                toolbar.getComponent(0).setEnabled(true);
                toolbar.getComponent(1).setEnabled(true);
                toolbar.getComponent(3).setEnabled(true);
            } else {
                toolbar.getComponent(0).setEnabled(false);
                toolbar.getComponent(1).setEnabled(true);
                toolbar.getComponent(2).setEnabled(false);
                toolbar.getComponent(3).setEnabled(false);
                toolbar.getComponent(4).setEnabled(false);
            }
        } else {
            toolbar.getComponent(0).setEnabled(false);
            toolbar.getComponent(1).setEnabled(false);
            toolbar.getComponent(2).setEnabled(false);
            toolbar.getComponent(3).setEnabled(false);
            toolbar.getComponent(4).setEnabled(false);
        }
    }

    @Override
    public void addTask(File file, int attempt) {
        if (attempt >= 1 || checkReady()) {
            TaskHarmony task = new TaskHarmony();
            task.setQid(AppState.getLastPackage());
            task.setFilePath(file.getPath());
            taskManager.enqueue(task, attempt < 1);
            loading = false;
        } else {
            loading = false;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (!ListUtils.allNull(selectedFiles)) {
            taskManager.enqueueAll(selectedFiles);
            table.repaint();
        }
    }
}
