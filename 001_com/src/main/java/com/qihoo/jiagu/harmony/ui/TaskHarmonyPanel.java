/*
 * Lists TaskHarmonyNext tasks held by a DownloadTaskManager in a bound table and wires the buttons
 * and popup menu to act on the selected task. Files arrive through chooseAndAddFiles: once
 * checkPrerequisites passes, busy is set and the chosen files go to an EnqueueTask. That task
 * hashes them into the shared pendingFiles map and calls addTaskWithMd5 for each one, which clears
 * busy. The constructor creates and initialises taskManager before bindActions, initColumns and
 * initButtons run, because the listeners those methods install call into it. Row actions first map
 * the selected row index to a task id through getTaskId and then ask the manager.
 */
package com.qihoo.jiagu.harmony.ui;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.harmony.SignHarmonyPanel;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.SvgIcons;
import com.qihoo.jiagu.util.RequestSigner;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.HarmonyNextConfigHandler;
import com.qihoo.jiagu.ui2.FileDropListener;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui.tasklog.HarmonyNextTaskLogPanel;
import com.qihoo.jiagu.ui2.help.ios.IosPanel;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.progress.AbstractProgressQuery;
import com.qihoo.jiagu.upload.task.DownloadTaskManager;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

/**
 * 鸿蒙应用任务面板
 * <p>
 * 该面板负责：
 * 1. 显示鸿蒙应用任务列表
 * 2. 处理文件拖放和导入
 * 3. 管理任务状态和执行
 * 4. 提供鸿蒙应用专用功能
 */
public class TaskHarmonyPanel extends BasePanel {
    // 任务管理器
    private final DownloadTaskManager taskManager;
    // 操作按钮
    private ImageButton2 actionButton;

    /**
     * Same flow as addTaskWithMd5 but without recording an MD5. A priority below 1, such as 0,
     * runs checkPrerequisites first and passes true to the manager's addTask; a priority of 1 or
     * more skips the check and passes false. busy is cleared on both exits.
     */
    @Override
    public void addTask(File file, int priority) {
        // 添加到任务队列
        if (priority < 1 && !checkPrerequisites()) {
            busy = false;
            return;
        }

        // 创建并添加鸿蒙应用任务
        TaskHarmonyNext task = new TaskHarmonyNext();
        // The task's qid is read from AppState's last package value at the moment the task is
        // added.
        task.setQid(AppState.getLastPackage());
        task.setFilePath(file.getPath());
        taskManager.addTask(task, priority < 1);

        // 更新状态
        busy = false;
    }

    /**
     * 构造函数
     *
     * @param parent 主框架引用
     */
    public TaskHarmonyPanel(MainFrame parent) {
        super();
        mainFrame = parent;
        productType = ProductType.HARMONY_NEXT;
        fileChooser.setMode(7);
        fileChooser.setTitle(AbstractProgressQuery.decode(""));
        fileChooser.setOwner(this);
        fileChooser.setDescription("");
        fileChooser.setExtension(RequestSigner.decodeString(""));
        // The manager is built around the parent frame and initialised here, before the binding,
        // column and button setup below that depends on it.
        taskManager = DownloadTaskManager.create(new MainFrame[]{parent});
        taskManager.init();
        bindActions();
        initColumns();
        initButtons();
    }

    /**
     * 显示选中任务的详细信息
     */
    @Override
    public void showTaskInfo() {
        // A negative index means no row is selected, so no dialog opens; otherwise the log dialog
        // is placed relative to the main frame and shows the row's task.
        int selectedRow = getSelectedIndex();
        if (selectedRow >= 0) {
            HarmonyNextTaskLogPanel detailDialog = new HarmonyNextTaskLogPanel();
            WindowUtils.setWindowLocation(detailDialog, mainFrame);
            detailDialog.showDetail(getTaskId(selectedRow));
        }
    }

    /**
     * 检查先决条件（VIP权限、配置等）
     *
     * @return 先决条件是否满足
     */
    @Override
    protected boolean checkPrerequisites() {
        // Returns true only when the user has the HarmonyNext VIP flag and the config handler
        // reports it enabled. A non-VIP user gets the purchase hint, and a VIP with the feature
        // disabled gets a message box. saveClientConfig(0) runs first on every call, whatever the
        // outcome.
        ClientConfigUtils.saveClientConfig(0);
        boolean hasVipPermission = AppState.getVipInfo().isHarmonyNextVip();
        if (hasVipPermission) {
            hasVipPermission = HarmonyNextConfigHandler.getInstance().isEnabled();
            if (!hasVipPermission) {
                MessageBox.showMessage(mainFrame, "");
            }
        } else {
            MessageDialogs.showPurchaseHint(mainFrame, productType);
        }
        return hasVipPermission;
    }

    /**
     * 初始化表格列设置和导航栏
     */
    @Override
    protected void initColumns() {
        super.initColumns();

        // 设置指定列的首选宽度
        table.getColumnModel().getColumn(1).setPreferredWidth(158);
        table.getColumnModel().getColumn(2).setPreferredWidth(80);
        table.getColumnModel().getColumn(3).setPreferredWidth(105);
        table.getColumnModel().getColumn(4).setPreferredWidth(160);
        table.getColumnModel().getColumn(5).setPreferredWidth(70);
        table.getColumnModel().getColumn(6).setPreferredWidth(160);

        // 创建导航栏
        NavigationBar actionBar = new NavigationBar(6);

        // 设置代码映射渲染器
        table.getColumnModel().getColumn(6).setCellRenderer(new DefaultConverter());

        // 设置导航栏单元格编辑器和渲染器
        table.getColumnModel().getColumn(7).setCellEditor(
                new PanelCellEditor<>(new NavigationBar(6)));
        // The actionBar instance renders column 7 and also receives the table's mouse-motion
        // events, while the editor uses its own separate NavigationBar.
        table.getColumnModel().getColumn(7).setCellRenderer(new PanelCellRenderer<>(actionBar));

        // 添加鼠标移动监听器
        table.addMouseMotionListener(actionBar);

        // 监听表格模型更新，状态列以错误码开头时显示其后的信息
        table.getModel().addTableModelListener(e -> {
            // Only updates naming column 6 are handled, so an event covering every column, which
            // carries TableModelEvent.ALL_COLUMNS (-1), is ignored, and only the event's first row
            // is read.
            if (e.getColumn() == 6) {
                int row = e.getFirstRow();
                String stateCode = table.getValueAt(row, 6).toString();
                // Only states starting with one of the four failure texts open a message; any
                // other state is left alone.
                if (stateCode.startsWith(ApkStatusCodes.UPLOAD_FAILED.getText()) || stateCode.startsWith(ApkStatusCodes.HARDEN_FAILED.getText()) || stateCode.startsWith(ApkStatusCodes.SIGN_FAILED.getText()) || stateCode.startsWith(ApkStatusCodes.DOWNLOAD_FAILED.getText())) {
                    // 去掉开头的错误码，拼接剩余部分
                    String taskId = RequestSigner.decodeString("");
                    String[] parts = stateCode.split(taskId);
                    // The state is split on the separator, the first piece is dropped, and the
                    // rest is rejoined with the same separator, so only the text after the first
                    // separator is shown. A state with no separator yields one piece and therefore
                    // an empty message.
                    String message = String.join(taskId, Arrays.copyOfRange(parts, 1, parts.length));

                    // 显示错误信息
                    MessageBox.showMessage(mainFrame, message);
                }
            }
        });
    }

    /**
     * 重启选中的任务
     */
    @Override
    public void retryTask() {
        // The row index is turned into a task id so the manager restarts that exact task.
        int selectedRow = getSelectedIndex();
        if (selectedRow >= 0) {
            taskManager.restartTask(getTaskId(selectedRow));
        }
    }

    /**
     * 初始化按钮和事件监听器
     * <p>
     * 负责设置各个按钮的事件处理逻辑，包括添加应用、刷新列表、操作按钮
     * 以及 IosPanel 面板等功能。
     */
    @Override
    protected void initButtons() {
        super.initButtons();

        /**
         * 添加应用按钮事件监听器
         * <p>
         * 当用户点击添加应用按钮时：
         * 1. 报告用户操作
         * 2. 检查是否正在导入
         * 3. 如果未在导入，尝试导入文件
         */
        addButton.addActionListener(e -> {
            ReportUtil.report(AppReportEvent.REPORT_ACTION_ADD_APP);
            // Clicks while busy are ignored, so pressing the button again during an import does
            // nothing.
            if (!busy) {
                chooseAndAddFiles();
            }
        });

        /**
         * 刷新表格按钮事件监听器
         * <p>
         * 当用户点击刷新按钮时：
         * 1. 报告用户操作
         * 2. 执行表格刷新
         */
        reloadButton.addActionListener(e -> {
            ReportUtil.report(AppReportEvent.REPORT_ACTION_REFRESH_JIAGU_CACHE_ANDROID);
            refreshTable();
        });

        /**
         * 创建操作按钮
         * <p>
         * 点击时根据VIP状态处理：
         * - 已购买VIP：打开 SignHarmonyPanel
         * - 未购买VIP：弹出提示，选择第一个选项时打开套餐链接
         */
        actionButton = new ImageButton2(""); // 创建操作按钮实例
        actionButton.setIcon(SvgIcons.createSvgIcon(AbstractProgressQuery.decode(""), 20)); // 设置图标
        // Unlike checkPrerequisites, this checks only the VIP flag and not whether the config
        // handler is enabled.
        actionButton.addActionListener(e -> {
            // 报告用户点击操作
            ReportUtil.report(AppReportEvent.REPORT_ACTION_CLICK);

            // 保存客户端配置状态
            ClientConfigUtils.saveClientConfig(0);

            // 检查VIP状态
            if (AppState.getVipInfo().isHarmonyNextVip()) {
                // 已购买VIP，打开 SignHarmonyPanel
                SignHarmonyPanel panel = new SignHarmonyPanel(ProductType.SECONDARY);
                WindowUtils.setWindowLocation(panel, this.mainFrame);
                panel.setVisible(true);
            } else {
                // 未购买VIP，显示购买提示
                String hint = AbstractProgressQuery.decode("");
                int option = MessageBox.showOptionDialog(this.mainFrame, hint, DialogOptions.PURCHASE_OPTIONS);
                // Only option 0, the first purchase choice, opens the package page; any other
                // return value does nothing.
                if (option == 0) {
                    // 用户选择第一个选项，打开套餐链接
                    BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
                }
            }
        });

        // 设置按钮网格约束并添加到面板
        actionButton.addMouseListener(SwingUtils.createSimpleHoverListener(actionButton));
        // The button fills the cell at column 5, row 0 of the button panel's grid, using the
        // panel's shared insets.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = insets;
        gbc.gridx = 5;
        gbc.gridy = 0;
        buttonPanel.add(actionButton, gbc);

        /**
         * 帮助按钮事件监听器
         * <p>
         * 当用户点击该按钮时：
         * 1. 报告用户操作
         * 2. 创建并显示 IosPanel 面板
         */
        helpButton.addActionListener(e -> {
            // Reports the view event and saves the client config before opening the IosPanel
            // window near the main frame.
            ReportUtil.report(AppReportEvent.REPORT_ACTION_VIEW_IOS_HARDENING);
            ClientConfigUtils.saveClientConfig(0);
            IosPanel iosAppRequirementPanel = new IosPanel();
            WindowUtils.setWindowLocation(iosAppRequirementPanel, mainFrame);
            iosAppRequirementPanel.setVisible(true);
        });
        scrollPane.setViewportView(table);
    }

    /**
     * 添加带MD5值的任务到队列
     *
     * @param file          要处理的文件
     * @param priority      任务优先级
     * @param fileMd5Value  文件MD5值
     */
    @Override
    public void addTaskWithMd5(File file, int priority, String fileMd5Value) {
        // 添加到任务队列
        if (priority < 1 && !checkPrerequisites()) {
            // EnqueueTask calls this from its background thread with priority 0, so each file
            // reruns checkPrerequisites. Returning here skips only the current file, and the
            // worker moves on to the next entry.
            busy = false;
            return;
        }

        // 创建并添加鸿蒙应用任务
        TaskHarmonyNext task = new TaskHarmonyNext();
        task.setQid(AppState.getLastPackage());
        task.setFilePath(file.getPath());
        // The MD5 computed by EnqueueTask is stored with the task, alongside the path and qid.
        task.setFileMd5(fileMd5Value);
        taskManager.addTask(task, priority < 1);

        // 更新状态
        busy = false;
    }

    /**
     * 打开包含文件的文件夹
     * <p>
     * 当用户选择打开包含文件的文件夹时：
     * 1. 获取选中的行号
     * 2. 如果选中了有效的行，则执行打开文件夹操作
     */
    @Override
    public void openContainingFolder() {
        int row = getSelectedIndex();
        if (row >= 0) {
            String actualIndex = getTaskId(row);
            // The task is looked up by id and its file's parent directory is opened; an error box
            // appears when FileOpener reports failure.
            if (!FileOpener.openFile(new File(taskManager.getTask(actualIndex).getFilePath()).getParent())) {
                MessageBox.showError(mainFrame, "");
            }
        }
    }

    /**
     * 更新菜单项状态
     * <p>
     * 根据表格中选中的行数和任务状态更新菜单项的启用/禁用状态：
     * - 没有选中行或表格为空：全部禁用
     * - 选中多行：只启用第二项
     * - 选中单行：选中该行，启用第一、二、四项，并根据任务状态启用第三或第五项
     *
     * @param row 选中的行号
     */
    @Override
    protected void updateButtonStates(int row) {
        // Popup items are addressed by position 0 to 4. With one row selected, items 2 and 4 are
        // opposites: item 2 is enabled only for a finished task whose status is not SUCCESS. For
        // example, a finished failed task enables 0, 1, 2 and 3, while a running one enables 0, 1,
        // 3 and 4.
        super.updateButtonStates(row);
        int count = table.getSelectedRowCount();
        if (count >= 1 && table.getRowCount() > 0) {
            if (count == 1) {
                // Makes the given row the single selection, so the selection matches the row whose
                // task status sets the states below.
                if (row != table.getSelectedRow()) {
                    table.setRowSelectionInterval(row, row);
                }
                String taskId = getTaskId(row);
                int taskStatus = taskManager.getTask(taskId).getTaskStatus();
                if (ApkStatusCodes.isFinished(taskStatus) && taskStatus != ApkStatusCodes.SUCCESS.getValue()) {
                    popupMenu.getComponent(2).setEnabled(true);
                    popupMenu.getComponent(4).setEnabled(false);
                } else {
                    popupMenu.getComponent(2).setEnabled(false);
                    popupMenu.getComponent(4).setEnabled(true);
                }
                popupMenu.getComponent(0).setEnabled(true);
                popupMenu.getComponent(1).setEnabled(true);
                popupMenu.getComponent(3).setEnabled(true);
                return;
            }
            // With several rows selected, only item 1 stays enabled.
            popupMenu.getComponent(0).setEnabled(false);
            popupMenu.getComponent(1).setEnabled(true);
            popupMenu.getComponent(2).setEnabled(false);
            popupMenu.getComponent(3).setEnabled(false);
            popupMenu.getComponent(4).setEnabled(false);
            return;
        }
        // When nothing is selected or the table is empty, all five items are disabled.
        popupMenu.getComponent(0).setEnabled(false);
        popupMenu.getComponent(1).setEnabled(false);
        popupMenu.getComponent(2).setEnabled(false);
        popupMenu.getComponent(3).setEnabled(false);
        popupMenu.getComponent(4).setEnabled(false);
    }

    /**
     * 刷新表格数据
     * <p>
     * 如果待刷新列表不为空，更新任务管理器并重绘表格。
     */
    @Override
    public void refreshTable() {
        super.refreshTable();
        // When selectedTasks is not all null, the manager refreshes those tasks and the table is
        // repainted to show the new values.
        boolean checkList = ListUtils.allNull(selectedTasks); // 检查是否需要刷新
        if (!checkList) {
            // 刷新界面数据
            taskManager.refreshTasks(selectedTasks);
            table.repaint(); // 更新UI显示
        }
    }

    /**
     * 导入文件
     * <p>
     * 先决条件满足时选择文件，选中的文件在后台计算MD5后加入队列。
     */
    @Override
    public void chooseAndAddFiles() {
        // 添加文件前检查
        if (checkPrerequisites()) {
            // busy is set before the chooser opens so that addButton ignores clicks. It is cleared
            // here when no usable file comes back, and otherwise by each addTaskWithMd5 call.
            busy = true;
            super.chooseAndAddFiles();
            // 添加文件选择回调
            fileChooser.chooseFiles((FileDropListener) files -> {
                if (!ListUtils.allNull(files)) {
                    // Only the first chosen file is cached under cacheKey; every chosen file still
                    // goes to the worker.
                    AppState.cacheFile(cacheKey, (File) files.get(0));
                    new EnqueueTask(this, files).execute();
                    // the worker empties the pending files and frees the panel when it is done
                    return;
                }
                // 重置状态并清空待处理文件
                busy = false;
                // Clearing the map means nothing left from this selection is queued later.
                pendingFiles.clear();
            });
        }
    }

    /**
     * 绑定表格的模型和列绑定关系
     * <p>
     * 设置表格与数据源的绑定关系，定义每列对应的数据字段和类型。
     */
    @Override
    protected void bindTable() {
        // The table rows are the manager's task list, and the four column bindings below are added
        // to tableBinding after those registered by super.bindTable.
        super.bindTable();
        // 绑定数据源到表格
        tableBinding.setSourceObject(taskManager.getTasks());

        columnBinding = tableBinding.addColumnBinding(ELProperty.create(RequestSigner.decodeString("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(AbstractProgressQuery.decode("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(RequestSigner.decodeString("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create(AbstractProgressQuery.decode("")));
        columnBinding.setColumnName("");
        // The last of the four bound columns holds Integer values; the other three are String.
        columnBinding.setColumnClass(Integer.class);

        // 创建绑定组并绑定
        BindingGroup group = new BindingGroup();
        // Every column binding is added to tableBinding before the group binds it.
        group.addBinding(tableBinding);
        group.bind();
    }

    /**
     * 绑定动作
     * <p>
     * 设置各种按钮的动作监听器
     */
    @Override
    protected void bindActions() {
        // The detail, retry, refresh and open-folder buttons call the same methods the popup menu
        // uses for the selected row.
        super.bindActions();

        // 详细信息按钮动作
        detailButton.addActionListener(e -> showTaskInfo());

        // 重启按钮动作
        retryButton.addActionListener(e -> retryTask());

        // 刷新按钮动作
        refreshButton.addActionListener(e -> refreshTable());

        // 打开文件夹按钮动作
        openFolderButton.addActionListener(e -> openContainingFolder());

        // 购买按钮动作
        backButton.addActionListener(e -> {
            ReportUtil.report(AppReportEvent.REPORT_ACTION_CLICK_BUY_BUTTON);
            // The back button reports a buy-button click and then has the main frame show panel 6.
            mainFrame.showPanel(6);
        });
    }
}
