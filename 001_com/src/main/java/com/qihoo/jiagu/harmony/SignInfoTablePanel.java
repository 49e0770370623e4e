/*
 * Shows the signing-info records for one product type in a table, lets the user add and delete
 * them, and keeps a stored on/off flag in step with the select-all checkbox. The constructor sets
 * the product type and edit rights, opens an entity manager and runs init. init builds the panel
 * and fills items through bindEscapeKey, which reloads records from SignInfoDao and offers to drop
 * those whose key file is gone. It then commits and closes the manager. raiseOnOpen binds items to
 * the table, and saveSelectedRows deletes chosen rows from both the database and items.
 */
package com.qihoo.jiagu.harmony;

import com.app.migration.loader.ClientConfigKey;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.SignInfoDao;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.ui.ColorTheme;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.table.ButtonCellEditor;
import com.qihoo.jiagu.ui.table.HoverCellRenderer;
import com.qihoo.jiagu.ui.table.TableLabelRenderer;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.MapUtil;
import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.ui2.config2.panels.AbstractTablePanel;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * 签名信息列表面板
 */
public class SignInfoTablePanel extends AbstractTablePanel<SignInfo> {
    /**
     * Flag key used when the entity is PRIMARY; secondaryLabel is used for SECONDARY, and each
     * toolbar, title and init branch picks one of them by entity.
     */
    private final ClientConfigKey primaryLabel = ClientConfigKey.PRIMARY_SIGN;
    private final ClientConfigKey secondaryLabel;
    private final SignInfoDao signInfoDao;

    /**
     * Edit rights come from the VIP state that matches the product type; any other product type
     * leaves editable at its inherited default. The entity manager opened here stays open only
     * until the end of init, so init must be the last call.
     */
    public SignInfoTablePanel(ProductType productType) {
        super();
        this.secondaryLabel = ClientConfigKey.SECONDARY_SIGN;
        this.signInfoDao = SignInfoDao.getInstance();
        this.entity = productType;
        if (productType == ProductType.PRIMARY) {
            this.editable = AppState.getVipInfo().isApkVip();
        } else if (productType == ProductType.SECONDARY) {
            this.editable = AppState.getVipInfo().isAabVip();
        }
        this.entityManager = JpaSessionManager.getInstance().createManager();
        init();
    }

    /**
     * Reads the id from hidden model column 0 at the given row and scans items for a matching id.
     * It returns null when no item matches.
     */
    @Override
    protected SignInfo getItem(int row) {
        String id = (String) this.table.getModel().getValueAt(row, 0);
        for (SignInfo item : this.items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // When the panel is not editable, the checkbox is forced back to unchecked and a message
        // is shown. Otherwise the checkbox state is stored under the flag key for this product
        // type, and the flag is written only when the stored value differs.
        this.selectAllBox.addActionListener(e -> {
            if (!editable) {
                selectAllBox.setSelected(false);
                if (this.entity == ProductType.PRIMARY) {
                    onMessage(Update.decodeString(""));
                } else {
                    onMessage(StringDecoder.decodeString(""));
                }
            } else {
                String lable = this.primaryLabel.getKey();
                if (this.entity == ProductType.SECONDARY) {
                    lable = this.secondaryLabel.getKey();
                }
                if (this.selectAllBox.isSelected()) {
                    if (!ClientConfigUtils.checkFlags(this.entityManager, true, lable)) {
                        ClientConfigUtils.setFlag(lable, true, this.entityManager);
                    }
                }
                if (!this.selectAllBox.isSelected()) {
                    if (ClientConfigUtils.checkFlags(this.entityManager, true, lable)) {
                        ClientConfigUtils.setFlag(lable, false, this.entityManager);
                    }
                }
            }
        });
        // Opens a SignContext window placed relative to this panel, then calls bindEscapeKey to
        // reload the items list from the database.
        this.iconButton.addActionListener(e -> {
            if (!editable) {
                onMessage(StringDecoder.decodeString(""));
            } else {
                SignContext signContext = new SignContext(this.entity);
                WindowUtils.setWindowLocation(signContext, this);
                signContext.setVisible(true);
                bindEscapeKey();
            }
        });
    }

    /**
     * Binds items to the table READ_WRITE with five columns, styles the table, and wires the
     * delete keys and the button column.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void raiseOnOpen() {
        super.raiseOnOpen();
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, this.items,
                this.table, Update.decodeString(""));
        JTableBinding.ColumnBinding colBinding_0 = jTableBinding.addColumnBinding(ELProperty.create(StringDecoder.decodeString("")));
        colBinding_0.setColumnName(Update.decodeString(""));
        colBinding_0.setColumnClass(String.class);
        JTableBinding.ColumnBinding colBinding_0_1 = jTableBinding.addColumnBinding(ELProperty.create(StringDecoder.decodeString("")));
        colBinding_0_1.setColumnName(Update.decodeString(""));
        colBinding_0_1.setColumnClass(String.class);
        JTableBinding.ColumnBinding colBinding_0_2 = jTableBinding.addColumnBinding(ELProperty.create(StringDecoder.decodeString("")));
        colBinding_0_2.setColumnName(Update.decodeString(""));
        colBinding_0_2.setColumnClass(String.class);
        // The variable is reused for the fourth column, a Double, and the fifth column, which is
        // the button column.
        colBinding_0_2 = jTableBinding.addColumnBinding(ELProperty.create(StringDecoder.decodeString("")));
        colBinding_0_2.setColumnName(Update.decodeString(""));
        colBinding_0_2.setColumnClass(Double.class);
        colBinding_0_2 = jTableBinding.addColumnBinding(ELProperty.create(StringDecoder.decodeString("")));
        colBinding_0_2.setColumnName("");
        colBinding_0_2.setColumnClass(String.class);
        BindingGroup bindingGroup = new BindingGroup();
        bindingGroup.addBinding(jTableBinding);
        bindingGroup.bind();
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.table.setDefaultRenderer(Object.class, new HoverCellRenderer(new ColorTheme(0, 20, 0, 10)));
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.getTableHeader().setResizingAllowed(false);
        this.table.getTableHeader().setDefaultRenderer(new TableLabelRenderer(new ColorTheme(0, 20, 0, 10), 41));
        // The button column's header gets its own renderer instead of the shared default header
        // renderer.
        this.table.getTableHeader().getColumnModel().getColumn(4).setHeaderRenderer(new TableLabelRenderer(41, 0));
        // the id column stays hidden
        this.table.getColumnModel().getColumn(0).setMaxWidth(0);
        this.table.getColumnModel().getColumn(0).setMinWidth(0);
        this.table.getColumnModel().getColumn(0).setPreferredWidth(0);
        this.table.getColumnModel().getColumn(1).setPreferredWidth(400);
        this.table.getColumnModel().getColumn(2).setPreferredWidth(70);
        // Column 3 is hidden the same way as the id column: max, min and preferred widths are all
        // zero.
        this.table.getColumnModel().getColumn(3).setMaxWidth(0);
        this.table.getColumnModel().getColumn(3).setMinWidth(0);
        this.table.getColumnModel().getColumn(3).setPreferredWidth(0);
        this.table.getColumnModel().getColumn(4).setPreferredWidth(70);
        // This instance renders column 4 and also receives the table's mouse and motion events.
        // Editing that column uses a second, separate instance.
        ButtonCellEditor buttonCellEditor = new ButtonCellEditor();
        this.table.getColumnModel().getColumn(4).setCellEditor(new ButtonCellEditor());
        this.table.getColumnModel().getColumn(4).setCellRenderer(buttonCellEditor);
        this.table.addMouseListener(buttonCellEditor);
        this.table.addMouseMotionListener(buttonCellEditor);
        this.table.setPreferredScrollableViewportSize(new Dimension(600, 120));
        this.table.setFillsViewportHeight(true);
        this.table.setAutoCreateRowSorter(true);
        this.table.setRowHeight(45);
        this.table.setGridColor(Theme.GRID_COLOR);
        this.table.setForeground(Theme.FOREGROUND);
        this.table.setSelectionBackground(Theme.SELECTION_BACKGROUND);
        this.table.setDragEnabled(false);
        this.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // A double-click release clears the selection whichever branch is taken.
                if (e.getClickCount() == 2) {
                    if (table.getSelectedRow() < 0 || table.getSelectedColumn() == editableColumn) {
                        table.clearSelection();
                    } else {
                        table.clearSelection();
                    }
                }
            }
        });
        this.table.addKeyListener(new KeyAdapter() {
            @SuppressWarnings("MagicConstant")
            @Override
            public void keyReleased(KeyEvent e) {
                // KeyEvent codes 127 (VK_DELETE), 110 (VK_DECIMAL) and 8 (VK_BACK_SPACE) delete
                // the selected rows. After that call, control runs into default, which only
                // breaks.
                switch (e.getKeyCode()) {
                    case 127, 110, 8:
                        saveSelectedRows();
                    default:
                        break;
                }
            }
        });
        SwingUtils.addCopyShortcut(this.table);
    }

    /**
     * Deletes the selected rows after confirmation. The base call fills selectedRows. With no
     * selection it shows a message and stops, and any answer other than 0 in the confirm dialog
     * also stops. One row is deleted through deleteSign. Several rows are deleted by id in one
     * deleteSigns call and then removed from items.
     */
    @Override
    protected void saveSelectedRows() {
        super.saveSelectedRows();
        if (selectedRows.length < 1) {
            MessageBox.showMessage(this, "");
            return;
        } else if (MessageBox.showConfirm(this, "") != 0) {
            // 0 means the user confirmed
            return;
        }
        if (selectedRows.length == 1) {
            SignInfo selection = getItem(this.selectedRows[0]);
            if (selection != null) {
                signInfoDao.deleteSign(selection);
                this.items.remove(selection);
            }
        } else {
            ArrayList<String> signInfoIds = getNamesForRows(this.selectedRows);
            // Deletion runs only when ListUtils.allNull reports false for the collected ids. items
            // is then filtered by the same ids so the table matches the database.
            if (!ListUtils.allNull(signInfoIds)) {
                this.signInfoDao.deleteSigns(signInfoIds);
                this.items.removeIf(signInfo -> signInfoIds.contains(signInfo.getId()));
            }
        }
        // Queued on the event thread so the table repaints after items has changed.
        SwingUtilities.invokeLater(() -> table.updateUI());
    }

    /**
     * Reloads the current records for the product type. With none found, the flag is cleared, and
     * for PRIMARY the channel count is also set to 0. Otherwise each record is registered in
     * AppState under SIGN_PRIMARY or SIGN_SECONDARY, and the flag follows the checkbox. Example:
     * PRIMARY, three records, box checked gives channel count 1 and flag true.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        List<SignInfo> list = null;
        // For any other product type neither case matches, so list stays null.
        switch (this.entity) {
            case PRIMARY -> {
                list = this.signInfoDao.findCurrent();
            }
            case SECONDARY -> {
                list = this.signInfoDao.findCurrent2();
            }
        }
        if (ListUtils.isEmptyCollection(list)) {
            if (this.entity == ProductType.PRIMARY) {
                AppState.setChannelCount(0);
                ClientConfigUtils.setFlag(this.primaryLabel.getKey(), false);
            } else if (this.entity == ProductType.SECONDARY) {
                ClientConfigUtils.setFlag(this.secondaryLabel.getKey(), false);
            }
        } else {
            list.forEach(signInfo -> AppState.putSignInfo(signInfo, this.entity == ProductType.PRIMARY ? ProductType.SIGN_PRIMARY : ProductType.SIGN_SECONDARY));
            if (this.entity == ProductType.PRIMARY) {
                int count = this.selectAllBox.isSelected() ? 1 : 0;
                AppState.setChannelCount(count);
                ClientConfigUtils.setFlag(this.primaryLabel.getKey(), count == 1);
            } else if (this.entity == ProductType.SECONDARY) {
                ClientConfigUtils.setFlag(this.secondaryLabel.getKey(), this.selectAllBox.isSelected());
            }
        }
    }

    /**
     * Steps run in this order: title, toolbar, confirmAndClose and status panel, then edit state
     * and label colour from the stored flag. Next, bindEscapeKey loads items while the entity
     * manager is still open. Only after that is the manager committed, closed and set to null, so
     * the load must come before the close.
     */
    @Override
    protected void init() {
        super.init();
        if (this.entity == ProductType.PRIMARY) {
            setTitleText(Update.decodeString(""));
        } else if (this.entity == ProductType.SECONDARY) {
            setTitleText(StringDecoder.decodeString(""));
        }
        initToolbar();
        confirmAndClose();
        initStatusPanel();
        boolean flag;
        if (this.entity == ProductType.PRIMARY) {
            flag = ClientConfigUtils.checkFlags(this.entityManager, true, this.primaryLabel.getKey());
            applyEditState(flag);
            updateLabelColor(flag);
        } else if (this.entity == ProductType.SECONDARY) {
            flag = ClientConfigUtils.checkFlags(this.entityManager, true, this.secondaryLabel.getKey());
            applyEditState(flag);
            updateLabelColor(flag);
        } else {
            // Product types other than PRIMARY and SECONDARY start with editing turned off and no
            // label colour update.
            applyEditState(false);
        }
        bindEscapeKey();
        JpaSessionManager.getInstance().commitAndClose(this.entityManager);
        this.entityManager = null;
    }

    /**
     * Collects the model-column-0 id of each given row, keeping it only if some item has that id.
     * An id is added once per matching item, so duplicate ids in items would repeat it.
     */
    @Override
    protected ArrayList<String> getNamesForRows(int[] rows) {
        ArrayList<String> signInfoIds = new ArrayList<>();
        for (int row : rows) {
            String id = (String) this.table.getModel().getValueAt(row, 0);
            for (SignInfo item : this.items) {
                if (item.getId().equals(id)) {
                    signInfoIds.add(id);
                }
            }
        }
        return signInfoIds;
    }

    /**
     * Clears items and reloads records for the product type through the open entity manager. If
     * the DAO returns null, items stays empty before the base call.
     */
    @Override
    protected void bindEscapeKey() {
        this.items.clear();
        List<SignInfo> list = null;
        switch (this.entity) {
            case PRIMARY -> list = this.signInfoDao.findByStatus(this.entityManager);
            case SECONDARY -> list = this.signInfoDao.findByStatusSecondary(this.entityManager);
        }
        if (list != null) {
            // entries whose key file is missing, offered for removal
            Map<SignInfo, String> invalidSigns = new LinkedHashMap<>();
            for (SignInfo signInfo : list) {
                // A record counts as invalid when its key path is not a regular file.
                if (!FileUtil.isRegularFilePath(signInfo.getKeyPath())) {
                    invalidSigns.put(signInfo, signInfo.getId());
                }
            }
            if (!MapUtil.isMapEmpty(invalidSigns)) {
                // A null owner is passed when the panel is not on screen.
                SignInfoTablePanel owner = this.isShowing() ? this : null;
                int option = MessageBox.showConfirm(owner, String.format(Update.decodeString(""), invalidSigns.size()));
                // Only option 0 removes the invalid records from both the list and the database.
                // Any other answer keeps them in the table.
                if (option == 0) {
                    list.removeIf(invalidSigns::containsKey);
                    this.signInfoDao.deleteSigns(this.entityManager, invalidSigns.values().stream().toList());
                }
            }
            this.items.addAll(list);
        }
        super.bindEscapeKey();
    }
}
