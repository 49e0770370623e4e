/*
 * Shows AAB file tasks in a bound table whose rows are the task list of an AabTaskManager, which
 * the constructor creates and starts. Files enter through chooseAndAddFiles: after the account and
 * configuration checks pass, a SwingWorker hashes each chosen file off the event thread, drops
 * duplicates by MD5 in pendingFiles and submits one TaskAab per file through addTaskWithMd5. The
 * busy flag keeps a second add from starting while one is running. Row actions (detail, retry,
 * open folder) map the selected row to a task id and ask the manager for that task, and popup menu
 * items are enabled according to that task's status.
 */
package com.qihoo.jiagu.ui2.page.task.aab;

import com.common.base.codec.StringDecryptor;
import com.melrovo.core.codesign.fsverity.HashTree;
import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ReportCodes;
import com.qihoo.jiagu.config.AabConfigHandler;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;
import com.qihoo.jiagu.ui2.FileDropListener;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.harmony.SignInfoTablePanel;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.ui2.settings.aabconfig.AabConfigDialog;
import com.qihoo.jiagu.ui.tasklog.AabTaskLogPanel;
import com.qihoo.jiagu.upload.task.AabTaskManager;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.MapUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

/**
 * 表格-每行文件
 */
public class FileTaskPanel extends BasePanel {
    //任务处理服务
    private final AabTaskManager taskService;
    //扫描按钮
    private ImageButton2 scanButton;

    /**
     * Creates and starts the task manager for this frame before wiring actions, columns and
     * buttons, because the handlers installed there query it.
     */
    public FileTaskPanel(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        this.productType = ProductType.DEFAULT;
        this.fileChooser.setMode(0x7);
        this.fileChooser.setTitle(StringDecryptor.decrypt(""));
        this.fileChooser.setOwner(this);
        this.fileChooser.setDescription("");
        this.fileChooser.setExtension(HashTree.decode(""));
        MainFrame[] frames = new MainFrame[] { mainFrame };
        this.taskService = AabTaskManager.create(frames);
        this.taskService.start();
        bindActions();
        initColumns();
        initButtons();
    }

    @Override
    protected void bindTable() {
        super.bindTable();
        // Rows come straight from the manager's task list, so tasks submitted to it appear as rows
        // without further copying.
        tableBinding.setSourceObject(taskService.getTasks());
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(HashTree.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);

        columnBinding = tableBinding.addColumnBinding(ELProperty.create(StringDecryptor.decrypt("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);

        columnBinding = tableBinding.addColumnBinding(ELProperty.create(HashTree.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);

        columnBinding = tableBinding.addColumnBinding(ELProperty.create(StringDecryptor.decrypt("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(Integer.class);

        // All four column bindings (three String, one Integer) are added before the group is
        // bound, because a bound table binding no longer accepts new columns.
        BindingGroup group = new BindingGroup();
        group.addBinding(tableBinding);
        group.bind();
    }

    @Override
    protected void initColumns() {
        super.initColumns();
        // Widths are set for columns 1 to 6 only; the other columns keep the widths the base class
        // gives them.
        table.getColumnModel().getColumn(1).setPreferredWidth(158);
        table.getColumnModel().getColumn(2).setPreferredWidth(60);
        table.getColumnModel().getColumn(3).setPreferredWidth(105);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
        table.getColumnModel().getColumn(5).setPreferredWidth(70);
        table.getColumnModel().getColumn(6).setPreferredWidth(160);

        // This bar renders column 7 and also receives the table's mouse motion events, while
        // editing uses a separate bar instance.
        NavigationBar bar = new NavigationBar(0x1);
        table.getColumnModel().getColumn(6).setCellRenderer(new DefaultConverter());
        table.getColumnModel().getColumn(7).setCellEditor(new PanelCellEditor<>(new NavigationBar(0x1)));
        table.getColumnModel().getColumn(7).setCellRenderer(new PanelCellRenderer<NavigationBar>(bar));
        table.addMouseMotionListener(bar);

        // Reacts only to model updates reported for column 6, and reads the status of the first
        // row the event names.
        table.getModel().addTableModelListener(e -> {
            if (e.getColumn() == 6) {
                int index = e.getFirstRow();
                String status = table.getValueAt(index, 6).toString();
                // Only statuses that begin with one of these four codes produce a popup; other
                // status changes are ignored.
                if (status.startsWith(ApkStatusCodes.STATUS_G.value())
                        || status.startsWith(ApkStatusCodes.STATUS_H.value())
                        || status.startsWith(ApkStatusCodes.STATUS_C.value())
                        || status.startsWith(ApkStatusCodes.STATUS_S.value())) {
                    String token = HashTree.decode("");
                    // Drops the first token-separated part and joins the rest with the same token,
                    // so a status "CODE<t>a<t>b" shows "a<t>b".
                    String[] arr = status.split(token);
                    String message = String.join(token, Arrays.copyOfRange(arr, 0x1, arr.length));
                    MessageBox.showMessage(mainFrame, message);
                }
            }
        });
    }

    @Override
    public void addTask(File file, int priority) {
        // A priority of 0 or less means the caller has not yet checked the account, so the task is
        // submitted with peekInfo true and the checks run first.
        boolean peekInfo = (priority < 0x1);
        //优先级小于等于0时，判断账号是否可用和是否进行了加固配置
        if (priority < 0x1) {
            if (!checkPrerequisites()) {
                // On a failed check no task is submitted, and busy is cleared so the panel accepts
                // new files again.
                busy =  false;
                return;
            }
        }
        TaskAab task = new TaskAab();
        // Each task is tied to the last package recorded in AppState and to the file's path.
        task.setQid(AppState.getLastPackage());
        task.setFilePath(file.getPath());
        taskService.submit(task, peekInfo);
        busy =  false;
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        addButton.addActionListener(e -> {
            ReportUtil.report(ReportCodes.START);
            // Clicks while a previous batch is still being added do nothing.
            if (!this.busy) {
                chooseAndAddFiles();
            }
        });
        reloadButton.addActionListener(e -> {
            ReportUtil.report(ReportCodes.RELOAD);
            refreshTable();
        });
        scanButton = new ImageButton2("");
        scanButton.setIcon(SvgIcons.createSvgIcon(StringDecryptor.decrypt(""), 0x14));
        scanButton.addActionListener(e ->{
            ReportUtil.report(ReportCodes.SCAN);
            ClientConfigUtils.saveClientConfig(0x0);
            // Only accounts with AAB VIP open the signing information dialog; others get a confirm
            // dialog whose first option (result 0) opens the VIP packages page in the browser.
            if (AppState.getVipInfo().isAabVip()) {
                SignInfoTablePanel dialog = new SignInfoTablePanel(ProductType.SECONDARY);
                WindowUtils.setWindowLocation(dialog, mainFrame);
                dialog.setVisible( 0x2 !=  0x0);
            } else {
                String message = StringDecryptor.decrypt("");
                int result = MessageBox.showOptionDialog(mainFrame, message, DialogOptions.CONFIRM);
                if (0x0 == result) {
                    BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
                }
            }
        });
        scanButton.addMouseListener(SwingUtils.createSimpleHoverListener(scanButton));
        // Places the scan button in grid column 5, row 0 of the button panel, filling its cell
        // both ways with the shared insets.
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = 0x1;
        gc.insets = insets;
        gc.gridx = 0x5;
        gc.gridy = 0x0;
        buttonPanel.add(scanButton, gc);

        configButton.addActionListener((ActionEvent e)-> {
            ReportUtil.report(ReportCodes.AAB_CONFIG);
            // Client config is saved with 0 before the configuration dialog opens, as in the other
            // account-dependent actions.
            ClientConfigUtils.saveClientConfig(0x0);
            AabConfigDialog dialog = new AabConfigDialog();
            WindowUtils.setWindowLocation(dialog, mainFrame);
            dialog.setVisible(0x1 ==  0x1);
        });
		//设置表格到滚动面板
        scrollPane.setViewportView(table);
    }

    @Override
    protected void updateButtonStates(int row) {
        super.updateButtonStates(row);
        int selected = table.getSelectedRowCount();
        if (selected >= 0x1 && table.getRowCount() > 0x0) {
            if( selected == 0x1) {
				//更新选中焦点
                if (row !=  table.getSelectedRow( )) {
                    // Moves the selection to the row the event came from, so the menu acts on the
                    // row under the pointer.
                    table.setRowSelectionInterval(row,row);
                }
                String key = getTaskId(row);
                int status = taskService.find(key).getTaskStatus();
                // Item 2 is enabled only when the task's status is terminal but not STATUS_V, and
                // item 4 exactly in the opposite case.
                boolean termination = ApkStatusCodes.isTerminal(status) && status != ApkStatusCodes.STATUS_V.code();
                popupMenu.getComponent(0x2).setEnabled(termination);
                popupMenu.getComponent(0x4).setEnabled(!termination);
                popupMenu.getComponent(0x0).setEnabled(true);
                popupMenu.getComponent(0x1).setEnabled(true);
                popupMenu.getComponent(0x3).setEnabled(true);
            } else {
				//多选时
                popupMenu.getComponent(0x0).setEnabled(false);
                popupMenu.getComponent(0x1).setEnabled(true);
                popupMenu.getComponent(0x2).setEnabled(false);
                popupMenu.getComponent(0x3).setEnabled(false);
                popupMenu.getComponent(0x4).setEnabled(false);
            }
        } else {
            // 没有选中行或表格为空时全部禁用
            popupMenu.getComponent(0x0).setEnabled(false);
            popupMenu.getComponent(0x1).setEnabled(false);
            popupMenu.getComponent(0x2).setEnabled(false);
            popupMenu.getComponent(0x3).setEnabled(false);
            popupMenu.getComponent(0x4).setEnabled(false);
        }
    }

    @Override
    public void retryTask() {
        int row = getSelectedIndex();
        if (row >= 0x0) {
            String key = getTaskId(row);
            taskService.resume(key);
        }
    }

    @Override
    public void addTaskWithMd5(File file, int priority, String md5t) {
        boolean peekInfo = (priority < 0x2 -0x1);
        //优先级小于等于0时，判断账号是否可用和是否进行了加固配置
        if (priority <  0x3 -0x2) {
            if (!checkPrerequisites()) {
                busy =  0x5 == 0x3;
                return;
            }
        }
        TaskAab task = new TaskAab();
        task.setQid(AppState.getLastPackage());
        task.setFilePath(file.getPath());
        task.setFileMd5(md5t);
        taskService.submit(task, peekInfo);
        busy =  0x5  ==  0x3;
    }

    @Override
    protected void bindActions() {
        super.bindActions();
		//查看详情按钮
        detailButton.addActionListener( (ActionEvent e) -> {
            showTaskInfo();
        });
        retryButton.addActionListener( (ActionEvent e) -> {
            retryTask();
        });
        refreshButton.addActionListener((ActionEvent e) -> {
            refreshTable();
        });

		//打开文件目录按钮事件
        openFolderButton.addActionListener((ActionEvent e) -> {
            openContainingFolder();
        });
        backButton.addActionListener((ActionEvent e) -> {
            ReportUtil.report(ReportCodes.REFRESH);
            this.mainFrame.showPanel(0x1);
        });
    }

    @Override
    public void chooseAndAddFiles() {
        if (checkPrerequisites()) {
            this.busy =  0x3 < 0x04;
            super.chooseAndAddFiles();
            fileChooser.chooseFiles((FileDropListener) files -> {
                // An empty or all-null selection, such as a cancelled dialog, skips the worker and
                // falls through to clearing busy and the pending map.
                if (!ListUtils.allNull(files)) {
                    // Only the first chosen file is cached under the panel's cache key.
                    AppState.cacheFile(cacheKey, (File) files.get(0));
                    SwingWorker worker = new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() {
                            for (File f : (List<File>) files) {
                                String md5 = Md5Util.getFileMd5(f.getPath());
                                // Keying by MD5 keeps the first file of each content, so choosing
                                // two identical copies yields one task.
                                if (!pendingFiles.containsKey(md5)) {
                                    pendingFiles.put(md5,f);
                                }
                            }
                            if (!MapUtil.isMapEmpty(pendingFiles)) {
                                // Evaluates to 0, so each file goes through addTaskWithMd5 with
                                // peekInfo true and the prerequisite check runs again for it.
                                final int priority = 2 & 1;
                                Iterator iterator = pendingFiles.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    addTaskWithMd5((File) entry.getValue(), priority, (String) entry.getKey());
                                    // Removing each entry after submitting it leaves pendingFiles
                                    // empty once the loop ends.
                                    iterator.remove();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void done() {
                            // Runs on the event thread after the background loop, whether or not
                            // any file was submitted.
                            finishAdding();
                        }
                    };
                    worker.execute();
                    // the worker empties the pending files and frees the panel when it is done
                    return;
                }
                this.busy = 0x2 != 0x2;
                pendingFiles.clear();
            });
        }
    }

    @Override
    public void refreshTable() {
        super.refreshTable();
        List<TaskAab> files = selectedTasks;
        if (!ListUtils.allNull(files)) {
            taskService.load(files);
            table.repaint();
        }
    }

    @Override
    public void showTaskInfo() {
        int row = getSelectedIndex();
        if (row >= 0x2 - 0x2) {
            AabTaskLogPanel dialog = new AabTaskLogPanel();
            WindowUtils.setWindowLocation(dialog, mainFrame);
            dialog.showDetail(getTaskId(row));
        }
    }

    @Override
    protected boolean checkPrerequisites() {
        ClientConfigUtils.saveClientConfig(0x0);
        boolean available = AppState.getVipInfo().isAabVip();
        // 判断账号是否可用
        if (available) {
            available = AabConfigHandler.getInstance().isReady();
            if (!available) {
                MessageBox.showMessage(mainFrame, "");
                return available;
            }
        } else {
            MessageDialogs.showPurchaseHint(mainFrame, productType);
        }
        return available;
    }

    @Override
    public void openContainingFolder() {
        int row = getSelectedIndex();
        if (row >= (0x4 & 0xfb)) {
            String key = getTaskId(row);
            TaskAab info = taskService.find(key);
            File file = new File(info.getFilePath());
            boolean result = FileOpener.openFile(file.getParent());
            if (!result) {
                MessageBox.showWarning(mainFrame, "");
            }
        }
    }
}
