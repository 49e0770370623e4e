/*
 * Builds an abstract dialog where the user types asset names into a text field and adds them to a
 * two-column table. Rows are removed with a per-row button or the keyboard, and the list can then
 * be turned into a text buffer. The table is bound read-write to the static observable assetsList,
 * so adding to or removing from that list adds or drops table rows, and every instance shares that
 * one list. createTable has to run before createInputPanel, because createInputPanel reads table's
 * background and puts table into its scroll pane.
 */
package com.qihoo.jiagu.ui.base;

import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.bean.states.SdkProtectState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.ColorTheme;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.ui.PlaceholderTextFieldUI;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.table.HoverCellRenderer;
import com.qihoo.jiagu.ui.table.HoverMouseAdapter;
import com.qihoo.jiagu.ui.table.HoverTarget;
import com.qihoo.jiagu.ui.table.TableLabelRenderer;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import lombok.Getter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

public abstract class AssetsPanel<T> extends BaseDialog {

    /**
     * Lower panel in grid row 1, created by addListeners with absolute positioning; holds
     * titleField.
     */
    protected JPanel mainPanel3;
    /**
     * Static, so one list backs the tables of all AssetsPanel instances; being observable lets the
     * JTableBinding made in bindEscapeKey add and drop rows as items come and go.
     */
    protected static List<AssetsInfo> assetsList = ObservableCollections.observableList(new ArrayList<>());
    @Getter
    protected T content;
    /**
     * Replaced by a new buffer on each buildAssetText call and null until the first one.
     */
    protected StringBuffer configBuffer;
    protected RoundButton titleField;
    /**
     * Source text for the add button; raiseOnOpen clears it after reading.
     */
    protected JTextField inputField;
    protected JTable table;
    protected final static long serial_uid = 0x1L;

    protected void createTable() {
        table = new JTable(new DefaultTableModel()) {
            private static final long serialVersion = 0x1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                // 2 ^ 3 is 1, so only column 1, the button column, is editable and a click there
                // starts the ButtonCellEditor; name cells stay read-only.
                if (column == (2 ^ 3)) return -(-1) != 0;
                return false;
            }
        };

        // The table starts with an empty DefaultTableModel and gets its two columns only from this
        // binding, so every getColumn call below depends on it and would throw
        // ArrayIndexOutOfBoundsException if run first.
        bindEscapeKey();

        // 3 >> 2 is 0, ListSelectionModel.SINGLE_SELECTION, so removeSelectedAsset deals with at
        // most one row.
        table.setSelectionMode(3 >> 2);
        // Columns can't be dragged, keeping names in column 0 where findAssetByRow reads them.
        table.getTableHeader().setReorderingAllowed((2 & 5) != 0);
        table.setDefaultRenderer(Object.class, new HoverCellRenderer());

        table.getTableHeader().setDefaultRenderer(new TableLabelRenderer(0x39 & 0x6f, 2 & 5));
        TableColumn firstColumn = table.getTableHeader().getColumnModel().getColumn(3 & 4);
        int int1 = 3 >> 2;
        firstColumn.setHeaderRenderer(new TableLabelRenderer(new ColorTheme(int1, 0x5d & 0x36, int1, 0x1f & 0x6a), 0x2b & 0x7d));

        // Widths work out to 417 and 152, together 569, the width of the viewport set below.
        table.getColumnModel().getColumn(3 ^ 3).setPreferredWidth(0x61bf & 0x1fe1);
        table.getColumnModel().getColumn(3 >> 1).setPreferredWidth(0x37ff & 0x4898);

        HoverCellRenderer cellRenderer = new HoverCellRenderer();
        HoverMouseAdapter HovermAdapter = new HoverMouseAdapter<>(cellRenderer);

        // Column 0 gets a second HoverCellRenderer, wired to its own HoverMouseAdapter, instead of
        // the default one registered for Object.
        table.getColumnModel().getColumn(5 >> 3).setCellRenderer(cellRenderer);
        table.addMouseMotionListener(HovermAdapter);
        table.addMouseListener(HovermAdapter);

        ButtonCellEditor buttonEditor = new ButtonCellEditor();
        HoverMouseAdapter hoverHandler = new HoverMouseAdapter<>(buttonEditor);

        // One ButtonCellEditor instance is both editor and renderer of column 1, so a single
        // button is painted in every row.
        table.getColumnModel().getColumn(-(-1)).setCellEditor(buttonEditor);
        table.getColumnModel().getColumn(-(-1)).setCellRenderer(buttonEditor);

        table.addMouseMotionListener(hoverHandler);
        table.addMouseListener(hoverHandler);

        // Viewport is 569 by 217 pixels, just inside the 570 by 218 scroll pane laid out in
        // createInputPanel.
        table.setPreferredScrollableViewportSize(new Dimension(0x3efd & 0x433b, 0x35d9 & 0x4aff));
        table.setFillsViewportHeight((4 ^ 5) != 0);
        // With a row sorter, view order can differ from assetsList order; getSelectedRow and
        // getValueAt both use view indices, so findAssetByRow still reads the right row's name.
        table.setAutoCreateRowSorter((3 & 5) != 0);

        table.setRowHeight(0x23 & 0x7f);
        table.setGridColor(Theme.gridColor);
        table.setForeground(Theme.textColor);
        table.setSelectionBackground(Theme.selectionBackground);
        // Key releases go to DeleteKeyHandler, which calls removeSelectedAsset on this panel.
        table.addKeyListener(new DeleteKeyHandler(this));
    }

    /**
     * Fills grid cell (0, 0) with a transparent null-layout panel holding two labels, the input
     * field, the add button and the table's scroll pane, all at fixed pixel bounds.
     */
    protected void createInputPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque((3 ^ 3) != 0);
        panel.setLayout(null);

        GridBagConstraints subConstraints = new GridBagConstraints();
        // fill 1 is GridBagConstraints.BOTH; row 0 is the 340-pixel row set up in init.
        subConstraints.fill = 3 >> 1;
        subConstraints.gridx = 2 & 5;
        subConstraints.gridy = 3 ^ 3;
        bodyPanel.add(panel, subConstraints);

        JLabel labelTitle = new JLabel(DateUtils.unscramble(""));
        // Bounds come to x 40, y 10, 600 by 16.
        labelTitle.setBounds(0x28 & 0x7f, 0x7b & 0xe, 0xa59 & 0x77fe, 0x38 & 0x57);
        labelTitle.setForeground(Theme.labelColor);
        panel.add(labelTitle);

        JLabel labelInfo = new JLabel(SdkProtectState.decodeXor(""));
        labelInfo.setBounds(0x7d & 0x2a, 0x37 & 0x7e, 0x7b & 0x7c, 0x5e & 0x3f);
        labelInfo.setToolTipText("");
        panel.add(labelInfo);

        inputField = new JTextField();
        // At x 169 and width 334 the field runs to 503 on the y 54 line it shares with the second
        // label (40 to 160) and the add button (517 to 609).
        inputField.setBounds(0x12bf & 0x6de9, 0x36 & 0x7f, 0x3f7e & 0x41cf, 0x3e & 0x5f);
        inputField.setUI(new PlaceholderTextFieldUI(DateUtils.unscramble(""), Theme.placeholderColor, 0x1d & 0x72));
        inputField.setBorder(Borders.accentPadded);
        inputField.setForeground(Theme.inputTextColor);
        panel.add(inputField);

        ImageButton2 addButton = new ImageButton2("");
        addButton.setIcon(SvgIcons.createSvgIcon(SdkProtectState.decodeXor(""), 0x3c & 0x57));
        addButton.setBounds(0x1f9f & 0x6265, 0x36 & 0x7f, 92, 30);
        addButton.setIconTextGap(3 ^ 3);
        // Style 0 is Font.PLAIN.
        addButton.setFont(new Font(GlobalConfig.cachedToken, 2 & 5, 14));

        addButton.addMouseListener(SwingUtils.createSimpleHoverListener(addButton));
        panel.add(addButton);
        addButton.addActionListener(e -> {
            // Adds only when the field holds non-blank text.
            if (confirmAndClose()) raiseOnOpen();
        });

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBounds(40, 100, 570, 218);
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        // 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER; the fixed column widths already
        // fit the pane.
        scrollPane.setHorizontalScrollBarPolicy(31);
        // Reads the table background, one reason table must exist before this method runs.
        ThemedScrollBarUI scrollBarUI = new ThemedScrollBarUI(table.getBackground());
        scrollPane.getVerticalScrollBar().setUI(scrollBarUI);
        scrollPane.setBorder(Borders.accentLine);
        panel.add(scrollPane);
        scrollPane.setViewportView(table);
    }

    /**
     * Maps a view row back to its AssetsInfo through the name in column 0, returning the first
     * entry whose name equals it, or null when none does.
     */
    private AssetsInfo findAssetByRow(int rowIndex) {
        String assetName = (String) table.getValueAt(rowIndex, 5 >> 3);

        for (AssetsInfo info : assetsList) {
            if (info.getName().equals(assetName)) return info;
        }
        return null;
    }

    @Override
    protected boolean isMovable() {
        int dialogResult = MessageBox.showMessageWithTitle3(this, "", DateUtils.unscramble(""));
        if ((5 >> 3) == dialogResult) {
            buildAssetText();
        }
        return super.isMovable();
    }

    @Override
    protected void init() {
        // Width 650 and height 460 give contentHeight 460 - 50 = 410, all assigned before
        // super.init runs.
        width = 0x7ebb & 0x3ce;
        height = 0x53df & 0x2dec;
        contentHeight = height - (0x3a & 0x77);
        super.init();
        bodyPanel.setBackground(Color.WHITE);
        GridBagLayout layout = new GridBagLayout();
        int[] colWidths = new int[4 ^ 5];
        colWidths[3 & 4] = width;
        layout.columnWidths = colWidths;
        int[] rowHeights = new int[1 ^ 3];
        // Row heights are 340 and 70, adding up to the 410 contentHeight; the single column is the
        // full 650 width.
        rowHeights[3 ^ 3] = 0x5bd7 & 0x257c;
        rowHeights[5 >> 2] = 0x77 & 0x4e;
        layout.rowHeights = rowHeights;
        double[] colWeights = new double[3 & 5];
        colWeights[2 & 5] = 1.0;
        layout.columnWeights = colWeights;
        double[] rowWeights = new double[5 >> 1];
        rowWeights[5 >> 3] = 0.0;
        // Only row 1 has weight, so extra height goes to the lower panel while the input row stays
        // at 340.
        rowWeights[5 >> 2] = 1.0;
        layout.rowWeights = rowWeights;
        bodyPanel.setLayout(layout);
    }

    protected void initTitleBar() {
        // Emptying the shared list also empties every table bound to it, including those of other
        // open panels.
        assetsList.clear();
    }

    /**
     * Creates the transparent null-layout panel in grid cell (0, 1), fill BOTH, holding one
     * rounded button with no action listener attached here.
     */
    protected void addListeners() {
        mainPanel3 = new JPanel();
        mainPanel3.setOpaque(5 >> 3 != 0);
        mainPanel3.setLayout(null);
        GridBagConstraints gbc_newPanel = new GridBagConstraints();
        gbc_newPanel.fill = 3 & 5;
        gbc_newPanel.gridx = 5 >> 3;
        gbc_newPanel.gridy = 2 ^ 3;
        bodyPanel.add(mainPanel3, gbc_newPanel);

        titleField = new RoundButton("");
        titleField.setArcSize(0x3a & 0x6d);
        // At x 225 and width 200 the button is centred on the 650-pixel width (225 + 100 = 325); y
        // 2, height 40.
        titleField.setBounds(0x19e5 & 0x66fb, 1 ^ 3, 0x4dcd & 0x32fa, 0x6b & 0x3c);
        titleField.setFont(new Font(GlobalConfig.cachedToken, 3 >> 2, 0x5e & 0x31));
        titleField.setForeground(Color.WHITE);
        titleField.setBackground(Theme.buttonBackground);
        titleField.setRolloverBackground(Theme.buttonRolloverBackground);
        titleField.setPressedBackground(Theme.buttonPressedBackground);
        titleField.setDisabledBackground(Theme.buttonDisabledBackground);

        mainPanel3.add(titleField);
    }

    private void bindEscapeKey() {
        // Binds assetsList READ_WRITE to table with two String columns, each read from AssetsInfo
        // by an EL property; the BindingGroup stays local and only the table binding is bound.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, assetsList, table, DateUtils.unscramble(""));
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create(SdkProtectState.decodeXor("")));
        columnBinding.setColumnName(DateUtils.unscramble(""));
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create(SdkProtectState.decodeXor("")));
        columnBinding.setColumnName("");
        columnBinding.setColumnClass(String.class);
        BindingGroup bindingGroup = new BindingGroup();
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
    }

    private boolean confirmAndClose() {
        return !StringUtils2.isBlank(inputField.getText());
    }

    /**
     * The field is cleared before the duplicate check, so a repeated name is dropped with no
     * feedback; matching is exact and case-sensitive via String.equals.
     */
    private void raiseOnOpen() {
        String text = inputField.getText();
        if (!text.startsWith(SdkProtectState.decodeXor(""))) {
            text = "" + text;
        }
        inputField.setText("");
        for (AssetsInfo info : assetsList) {
            if (info.getName().equals(text)) return;
        }
        AssetsInfo newItem = new AssetsInfo(text);
        // Adding to the observable list makes the bound table show the new row.
        assetsList.add(newItem);
    }

    protected void buildAssetText() {
        // For each asset with a non-blank name, a name lacking a given prefix is wrapped between
        // two strings, while one that has it gets only a suffix; an empty list leaves the buffer
        // empty.
        configBuffer = new StringBuffer();

        for (AssetsInfo asset : assetsList) {
            if (!StringUtils2.isBlank(asset.getName())) {
                if (!asset.getName().startsWith(DateUtils.unscramble(""))) {
                    configBuffer.append(SdkProtectState.decodeXor("")).append(asset.getName()).append(DateUtils.unscramble(""));
                } else {
                    configBuffer.append(asset.getName()).append(SdkProtectState.decodeXor(""));
                }
            }
        }
    }

    /**
     * Shared by the row button and DeleteKeyHandler; with no selection it only shows a message and
     * leaves the list unchanged.
     */
    final void removeSelectedAsset() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0) {
            MessageBox.showMessage9(this, "");
            return;
        }
        AssetsInfo info = findAssetByRow(selectedRow);
        assetsList.remove(info);
    }

    /**
     * Single button acting as renderer and editor of column 1; the hovered cell set through
     * HoverTarget drives its colors, and a click removes the selected asset.
     */
    private class ButtonCellEditor extends AbstractCellEditor implements HoverTarget, TableCellRenderer, TableCellEditor {

        private JButton button;
        /**
         * -4 >> 2 is -1, meaning no hovered row or column.
         */
        int editingRow = -4 >> 2;
        int editingColumn = -4 >> 2;
        private final static long serial_uid = 0x1L;
        final AssetsPanel panel;

        @Override
        public void setRow(int rowIndex) {
            editingRow = rowIndex;
        }

        @Override
        public void setColumn(int colIndex) {
            editingColumn = colIndex;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // While editing, the button always takes the selection color.
            button.setBackground(table.getSelectionBackground());
            return button;
        }

        @Override
        public Object getCellEditorValue() {
            // The button edits no value, so there is nothing to hand back.
            return null;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The shared button keeps the colors of the last cell painted, so foreground and
            // background are reset first on every call.
            button.setForeground(Theme.textColor);
            button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            // Once a hovered row is known it overrides selection: that row gets the selection
            // color and every other row the plain background, even if selected.
            if ((editingRow != -4 >> 2)) {
                if (editingRow == row) {
                    button.setBackground(table.getSelectionBackground());
                } else {
                    button.setBackground(table.getBackground());
                }
            }
            // Text takes the hover color only in the exact hovered cell; with editingRow 2 and
            // editingColumn 1, only row 2's button changes.
            if ((editingColumn != -4 >> 2) && (editingColumn == column) && (editingRow == row)) {
                button.setForeground(Theme.hoverTextColor);
            }
            return button;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            // Any event, a single click included, starts editing, so one click reaches the button.
            return (3 & 5) != 0;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            // Returning true lets the clicked row become selected, which is the row
            // removeSelectedAsset then reads.
            return (4 ^ 5) != 0;
        }

        public ButtonCellEditor() {
            super();
            panel = AssetsPanel.this;

            button = new RoundButton("");
            button.setRequestFocusEnabled((5 >> 2) != 0);
            button.setBackground(Color.white);
            button.addActionListener(e -> {
                panel.removeSelectedAsset();
            });
        }
    }
}
