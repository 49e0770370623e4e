package com.qihoo.jiagu.ui.filedrop;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ui.HoverMenuItem;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.Md5Util;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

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
        table.addMouseListener(new BasePanel$4(this));
        table.addKeyListener(new BasePanel$5(this));
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateButtonStates(table.getSelectedRow());
            }
        });
        new DropTarget(table, DnDConstants.ACTION_COPY, new BasePanel$1(this), true);
        new DropTarget(scrollPane, DnDConstants.ACTION_COPY, new BasePanel$1(this), true);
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

    public int getSelectedIndex() {
        return table.getSelectedRow();
    }

    public String getTaskId(int row) {
        Object value = table.getValueAt(row, 0);
        return value == null ? "" : value.toString();
    }
}
