package com.qihoo.jiagu.ui.filedrop;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.AppReportEvent;
import com.qihoo.jiagu.download.base.VipGate;
import com.qihoo.jiagu.ui.HoverMenuItem;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MapUtil;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.ReportUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Base of the task tables: toolbar, task table with its drop target and row menu, file chooser.
 * Subclasses bind their task list and columns and fill in the task operations.
 */
public abstract class BasePanel extends JPanel {
    protected MainFrame mainFrame;
    protected ProductType productType;
    protected final FileSelector fileChooser = new FileSelector();
    protected final String cacheKey = Md5Util.getStringSha256Hex(getClass().getName());
    protected boolean busy;
    public final Map<String, File> pendingFiles = new LinkedHashMap<>();
    protected List selectedTasks = new ArrayList();

    protected JTableBinding tableBinding;
    protected JTableBinding.ColumnBinding columnBinding;
    protected final JTable table = new JTable();
    protected final JScrollPane scrollPane = new JScrollPane();
    protected final JPopupMenu popupMenu = new JPopupMenu();
    protected final JPanel buttonPanel = new JPanel();
    protected final Insets insets = new Insets(10, 5, 10, 5);

    protected final JButton addButton = new ImageButton2("");
    protected final JButton reloadButton = new ImageButton2("");
    protected final JButton configButton = new ImageButton2("");
    protected final JButton helpButton = new ImageButton2("");

    protected final JMenuItem detailButton = new HoverMenuItem("", null);
    protected final JMenuItem retryButton = new HoverMenuItem("", null);
    protected final JMenuItem refreshButton = new HoverMenuItem("", null);
    protected final JMenuItem openFolderButton = new HoverMenuItem("", null);
    protected final JMenuItem backButton = new HoverMenuItem("", null);

    protected BasePanel() {
        setLayout(new BorderLayout());
        setBackground(Theme.THEME_10);

        GridBagLayout toolbarLayout = new GridBagLayout();
        toolbarLayout.columnWidths = new int[]{100, 100, 100, 100, 100, 100, 0};
        toolbarLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        buttonPanel.setLayout(toolbarLayout);
        buttonPanel.setOpaque(false);
        JButton[] toolbarButtons = {addButton, reloadButton, configButton, helpButton};
        for (int i = 0; i < toolbarButtons.length; i++) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = insets;
            gbc.gridx = i;
            gbc.gridy = 0;
            buttonPanel.add(toolbarButtons[i], gbc);
        }
        add(buttonPanel, BorderLayout.NORTH);

        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);

        popupMenu.add(detailButton);
        popupMenu.add(retryButton);
        popupMenu.add(refreshButton);
        popupMenu.add(openFolderButton);
        popupMenu.add(backButton);

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.addMouseListener(new RowClickListener(this));
        table.addKeyListener(new DeleteKeyListener(this));
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateButtonStates(table.getSelectedRow());
            }
        });
        new DropTarget(table, DnDConstants.ACTION_COPY, new FileDropTargetListener(this), true);
        new DropTarget(scrollPane, DnDConstants.ACTION_COPY, new FileDropTargetListener(this), true);
        fileChooser.setOwner(this);
    }

    /**
     * Creates the table binding with the columns every task table starts with: task id, file name,
     * file size and submit date. Subclasses set the source list and add their own columns.
     */
    protected void bindTable() {
        tableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, new ArrayList<>(), table);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create("${taskId}"));
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create("${fileName}"));
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create("${fileSize}"));
        columnBinding.setColumnClass(String.class);
        columnBinding = tableBinding.addColumnBinding(ELProperty.create("${submitDate}"));
        columnBinding.setColumnClass(String.class);
    }

    protected void initColumns() {
        bindTable();
        table.setRowHeight(35);
    }

    protected void initButtons() {
    }

    protected void bindActions() {
    }

    protected boolean checkPrerequisites() {
        return true;
    }

    public void chooseAndAddFiles() {
        fileChooser.setDirectory(AppState.findFile(cacheKey));
    }

    public void addTask(File file, int type) {
    }

    public void addTaskWithMd5(File file, int type, String fileMd5) {
        addTask(file, type);
    }

    public void retryTask() {
    }

    public void showTaskInfo() {
    }

    public void openContainingFolder() {
    }

    /**
     * Collects the ids of the selected tasks, or of all tasks when none is selected, for the subclass
     * to refresh.
     */
    public void refreshTable() {
        selectedTasks = new ArrayList();
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            for (int row = 0; row < table.getRowCount(); row++) {
                selectedTasks.add(getTaskId(row));
            }
        } else {
            for (int row : rows) {
                selectedTasks.add(getTaskId(row));
            }
        }
    }

    protected void updateButtonStates(int row) {
    }

    void selectRow(int row) {
        if (!table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        updateButtonStates(row);
    }

    /** Called by the worker that queued the picked files: frees the panel for the next pick. */
    public void finishAdding() {
        busy = false;
        pendingFiles.clear();
    }

    public int getSelectedIndex() {
        return table.getSelectedRow();
    }

    public String getTaskId(int row) {
        Object value = table.getValueAt(row, 0);
        return value == null ? "" : value.toString();
    }

    static class FileDropTargetListener extends DropTargetAdapter {
        final BasePanel panel;

        FileDropTargetListener(BasePanel panel) {
            this.panel = panel;
        }

        public void drop(DropTargetDropEvent dtde) {
            try {
                if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Transferable transferable = dtde.getTransferable();
                    List files = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
                    if (!ListUtils.allNull(files)) {
                        VipGate vipGate = new VipGate();
                        if (vipGate.verifyPlanAccess(this.panel.mainFrame, this.panel.productType)) {
                            switch(this.panel.productType) {
                            case APK:
                                ReportUtil.report(AppReportEvent.APK_FILES_DROPPED);
                                break;
                            case AAB:
                                ReportUtil.report(AppReportEvent.AAB_FILES_DROPPED);
                                break;
                            default:
                                break;
                            }

                            (new DroppedFilesWorker(this, files)).execute();
                        }
                    }

                    dtde.dropComplete(true);
                } else {
                    dtde.rejectDrop();
                }
            } catch (Exception e) {
                Log.exception(e, "设置应用加固拖拽手势失败：");
            }
        }
    }

    static class DroppedFilesWorker extends SwingWorker<Void, Void> {
        final FileDropTargetListener dropListener;
        final List files;

        DroppedFilesWorker(FileDropTargetListener dropListener, List files) {
            this.dropListener = dropListener;
            this.files = files;
        }

        @Override
        protected Void doInBackground() {
            Iterator i = this.files.iterator();

            // Collect the dropped files keyed by their MD5, skipping duplicates
            while(i.hasNext()) {
                File file = (File)i.next();
                String md5 = Md5Util.getFileMd5(file.getPath());
                if (!this.dropListener.panel.pendingFiles.containsKey(md5)) {
                    this.dropListener.panel.pendingFiles.put(md5, file);
                }
            }

            if (!MapUtil.isMapEmpty(this.dropListener.panel.pendingFiles)) {
                Set<Entry<String, File>> entries = this.dropListener.panel.pendingFiles.entrySet();
                Iterator<Entry<String, File>> iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Entry<String, File> entry = (Entry)iterator.next();
                    File file = (File)entry.getValue();
                    this.dropListener.panel.addTaskWithMd5(file, 0, (String)entry.getKey());
                    iterator.remove();
                }
            }

            return null;
        }

        // the pending files are emptied once the worker has queued them, not while it runs
        @Override
        protected void done() {
            this.dropListener.panel.pendingFiles.clear();
        }
    }

    private static class RowClickListener extends MouseAdapter {
        final BasePanel panel;

        RowClickListener(BasePanel panel) {
            this.panel = panel;
        }

        public void mouseReleased(MouseEvent e) {
            int view = this.panel.table.rowAtPoint(e.getPoint());
            if (view < 0) {
                this.panel.table.clearSelection();
            } else {
                switch(e.getButton()) {
                case 3:
                    if (!e.isControlDown() && !e.isShiftDown()) {
                        this.panel.selectRow(view);
                        this.panel.popupMenu.show(e.getComponent(), e.getX(), e.getY());
                        return;
                    }
                    // with a modifier held, fall through to the double-click check
                case 2:
                default:
                    if (e.getClickCount() == 2) {
                        this.panel.showTaskInfo();
                    }

                    return;
                }
            }
        }
    }

    private static class DeleteKeyListener extends KeyAdapter {
        final BasePanel panel;

        DeleteKeyListener(BasePanel panel) {
            this.panel = panel;
        }

        public void keyReleased(KeyEvent e) {
            // Delete, numpad decimal or backspace
            if (e.getKeyCode() == 127 || e.getKeyCode() == 110 || e.getKeyCode() == 8) {
                this.panel.retryTask();
            }

        }
    }
}
