package com.qihoo.jiagu.ui.task;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.h5.H5ConfigDialog;
import com.qihoo.jiagu.config.h5.SdkSelectDialog;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.desktop.FileOpener;
import com.qihoo.jiagu.desktop.MessageDialogs;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.task.info.TaskFiller;
import com.qihoo.jiagu.ui.FileCallback;
import com.qihoo.jiagu.ui.filedrop.BasePanel;
import com.qihoo.jiagu.ui.table.DefaultConverter;
import com.qihoo.jiagu.ui.table.NavigationBar;
import com.qihoo.jiagu.ui.table.PanelCellEditor;
import com.qihoo.jiagu.ui.table.PanelCellRenderer;
import com.qihoo.jiagu.ui.tasklog.H5TinyTaskLogPanel;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.upload.task.TaskManager;
import com.qihoo.jiagu.util.ListUtils;

import java.io.File;

import javax.swing.SwingWorker;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;

/**
 * H5加固任务列表
 */
public class TaskListPanel extends BasePanel {

    private static final long serialVersionUID = 1L;

    private final TaskManager taskModel;

    public TaskListPanel(MainFrame model) {
        super();
        mainFrame = model;
        productType = ProductType.H5;
        fileChooser.setOwner(this);
        fileChooser.setDescription("H5");
        fileChooser.setExtension("zip,apk,ipa");
        taskModel = TaskManager.getInstance(new MainFrame[]{model});
        taskModel.load();
        bindActions();
        initColumns();
        initButtons();
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        detailButton.addActionListener(e -> showTaskInfo());
        retryButton.addActionListener(e -> retryTask());
        refreshButton.addActionListener(e -> refresh());
        openFolderButton.addActionListener(e -> openFolder());
        backButton.addActionListener(e -> mainFrame.showPanel(4));
    }

    @Override
    protected void initColumns() {
        super.initColumns();
        NavigationBar navigationBar = new NavigationBar(4);
        table.getColumnModel().getColumn(4).setCellRenderer(new DefaultConverter());
        table.getColumnModel().getColumn(5).setCellEditor(new PanelCellEditor<>(new NavigationBar(4)));
        table.getColumnModel().getColumn(5).setCellRenderer(new PanelCellRenderer<>(navigationBar));
        table.addMouseMotionListener(navigationBar);
    }

    @Override
    protected void bindTable() {
        super.bindTable();
        tableBinding.setSourceObject(taskModel.getTasks());
        columnBinding = tableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create("${taskStatus}"));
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
            if (!busy) {
                chooseAndAddFiles();
            }
        });
        reloadButton.addActionListener(e -> refresh());
        configButton.addActionListener(e -> {
            H5ConfigDialog dialog = new H5ConfigDialog();
            WindowUtils.setWindowLocation(dialog, mainFrame);
            dialog.setVisible(true);
        });
        scrollPane.setViewportView(table);
    }

    @Override
    protected boolean checkPrerequisites() {
        ClientConfigUtils.saveClientConfig(0);
        if (AppState.getVipInfo().isH5Vip()) {
            return true;
        }
        MessageDialogs.showPurchaseHint(mainFrame, productType);
        return false;
    }

    @Override
    public void chooseAndAddFiles() {
        if (checkPrerequisites()) {
            busy = true;
            super.chooseAndAddFiles();
            fileChooser.show((FileCallback) file -> {
                if (file != null && file.exists()) {
                    AppState.cacheFile(cacheKey, file);
                    new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() {
                            addTask(file, 0);
                            return null;
                        }
                    }.execute();
                }
                busy = false;
            });
        }
    }

    @Override
    public void addTask(File input, int retry) {
        SdkSelectDialog dialog = WindowUtils.showModal(() -> new SdkSelectDialog(0), mainFrame);
        int target = dialog.getSelected();
        if (target > 0) {
            TaskH5 task = new TaskH5();
            task.setQid(AppState.getLastPackage());
            task.setFilePath(input.getPath());
            taskModel.add(TaskFiller.fillTaskH5(task, target, input.length()), false);
        }
    }

    @Override
    public void retryTask() {
        int row = getSelectedIndex();
        if (row >= 0) {
            taskModel.retry(getTaskId(row));
        }
    }

    @Override
    public void showTaskInfo() {
        int row = getSelectedIndex();
        if (row >= 0) {
            H5TinyTaskLogPanel panel = new H5TinyTaskLogPanel(productType);
            WindowUtils.setWindowLocation(panel, mainFrame);
            panel.showDetail(getTaskId(row));
        }
    }

    /**
     * 移除选中的任务
     */
    public void removeSelected() {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0 || MessageBox.showConfirm(mainFrame, "确定移除选中的任务吗？") != 0) {
            return;
        }
        for (int i = rows.length - 1; i >= 0; i--) {
            taskModel.remove(getTaskId(rows[i]));
        }
        table.repaint();
    }

    public void refresh() {
        refreshTable();
        if (!ListUtils.allNull(selectedTasks)) {
            taskModel.refresh(selectedTasks);
            table.repaint();
        }
    }

    /**
     * 打开选中任务所在的目录
     */
    public void openFolder() {
        int row = getSelectedIndex();
        if (row >= 0) {
            TaskH5 task = taskModel.getTask(getTaskId(row));
            if (task == null || !FileOpener.openFile(new File(task.getFilePath()).getParent())) {
                MessageBox.showError(mainFrame, "无法打开任务所在目录。");
            }
        }
    }
}
