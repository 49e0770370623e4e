/*
 * Shows the Harmony signing entries for one product type, primary or secondary, in a JTable bound
 * to the items list through Beans Binding, and keeps a stored on/off flag for that type in step
 * with the select-all checkbox. The constructor sets editing rights from the VIP info, opens an
 * entity manager and runs init, which builds the toolbar, loads rows, applies the stored flag,
 * then commits, closes and drops the manager. Loading reads entries from the DAO, offers to delete
 * entries whose key path is not a regular file, and refills items. Delete, Backspace or the keypad
 * decimal key start a confirmed delete of the selected rows.
 */
package com.qihoo.jiagu.harmony;

import com.app.migration.loader.ClientConfigKey;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.SignHarmonyInfoDao;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.ui.ColorTheme;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.ui.table.ButtonCellEditor;
import com.qihoo.jiagu.ui.table.HoverCellRenderer;
import com.qihoo.jiagu.ui.table.TableLabelRenderer;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.LanguageUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.MapUtil;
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

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

public class SignHarmonyPanel extends AbstractTablePanel<SignHarmonyInfo> {
	/**
	 * DAO singleton used by loading, registration and deletion alike.
	 */
	private final SignHarmonyInfoDao repository = SignHarmonyInfoDao.getInstance();

	/**
	 * Config keys for the stored on/off flag; code picks the primary or secondary key by entity.
	 */
	private final ClientConfigKey primaryKind = ClientConfigKey.PRIMARY_SIGN_ENABLED;
	private final ClientConfigKey secondaryKind = ClientConfigKey.SECONDARY_SIGN_ENABLED;

	/**
	 * For product types other than PRIMARY or SECONDARY, editable is not assigned here; column 4
	 * is the button column.
	 */
	public SignHarmonyPanel(ProductType pt) {
		super();
		entity = pt;
		editableColumn = 4;
		if (entity == ProductType.PRIMARY) {
			editable = AppState.getVipInfo().isHarmonyVip();
		} else if (entity == ProductType.SECONDARY) {
			editable = AppState.getVipInfo().isHarmonyNextVip();
		}
		// The manager must be open before init, because init reads flags and loads rows through
		// it; init itself closes it.
		entityManager = JpaSessionManager.getInstance().beginManager();
		init();
	}

	@Override
	protected void init() {
		super.init();
		if (entity == ProductType.PRIMARY) {
			setTitleText(LanguageUtil.xorDecode(
					""));
		} else if (entity == ProductType.SECONDARY) {
			setTitleText(LanguageUtil.xorDecode(
					""));
		}

		initToolbar();
		confirmAndClose();
		initStatusPanel();

		// The stored flag drives both edit state and label colour; any other product type just
		// gets editing turned off.
		if (entity == ProductType.PRIMARY) {
			boolean b = ClientConfigUtils.checkFlags(entityManager, true, primaryKind.getKey());
			applyEditState(b);
			updateLabelColor(b);
		} else if (entity == ProductType.SECONDARY) {
			boolean b = ClientConfigUtils.checkFlags(entityManager, true, secondaryKind.getKey());
			applyEditState(b);
			updateLabelColor(b);
		} else {
			applyEditState(false);
		}

		bindEscapeKey();

		// The field is set to null after commit so the closed manager is not kept on the panel.
		JpaSessionManager.getInstance().commitAndClose(entityManager);
		entityManager = null;
	}

	@Override
	protected ArrayList<String> getNamesForRows(int[] rows) {
		ArrayList<String> list = new ArrayList<>();
		for (int row : rows) {
			//	column 0 of the model holds the id
			String id = (String) table.getModel().getValueAt(row, 0);
			for (SignHarmonyInfo info : items) {
				if (info.getId().equals(id)) {
					list.add(id);
				}
			}
		}
		return list;
	}

	@Override
	protected SignHarmonyInfo getItem(int row) {
		String id = (String) table.getModel().getValueAt(row, 0);
		for (SignHarmonyInfo info : items) {
			if (info.getId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();

		// Without edit rights the box is forced back to unchecked and a message shown; otherwise
		// the flag is written only when its stored value differs from the box.
		selectAllBox.addActionListener(e -> {
			if (!editable) {
				selectAllBox.setSelected(false);
				if (entity == ProductType.PRIMARY) {
					onMessage(LanguageUtil.xorDecode(""));
				} else {
					onMessage(LanguageUtil.xorDecode(""));
				}
				return;
			}

			String key = primaryKind.getKey();
			if (entity == ProductType.SECONDARY) {
				key = secondaryKind.getKey();
			}
			if (selectAllBox.isSelected()) {
				boolean f = ClientConfigUtils.checkFlags(entityManager, true, key);
				if (!f) {
					ClientConfigUtils.setFlag(key, true, entityManager);
				}
			}
			if (!selectAllBox.isSelected()) {
				boolean f = ClientConfigUtils.checkFlags(entityManager, true, key);
				if (f) {
					ClientConfigUtils.setFlag(key, false, entityManager);
				}
			}
		});

		// Once setVisible returns, the list is reloaded so any entries added in the dialog appear.
		iconButton.addActionListener(e -> {
			if (!editable) {
				onMessage(LanguageUtil.xorDecode(""));
				return;
			}
			SignHarmonyEditDialog dialog = new SignHarmonyEditDialog(entity);
			WindowUtils.setWindowLocation(dialog, this);
			dialog.setVisible(true);
			bindEscapeKey();
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		// Loads entries without the panel's manager and registers each in AppState as
		// HARMONY_PRIMARY or HARMONY_SECONDARY; an empty result forces the flag false and
		// registers nothing, otherwise the flag follows the checkbox.
		List<SignHarmonyInfo> list = null;
		switch (entity) {
		case SECONDARY -> list = repository.findAllAdvanced();
		case PRIMARY -> list = repository.findAllDefault();
		}

		if (ListUtils.isEmptyCollection(list)) {
			if (entity == ProductType.PRIMARY) {
				ClientConfigUtils.setFlag(primaryKind.getKey(), false);
			} else if (entity == ProductType.SECONDARY) {
				ClientConfigUtils.setFlag(secondaryKind.getKey(), false);
			}
			return;
		}

		for (SignHarmonyInfo si : list) {
			AppState.putSignInfo(si, entity == ProductType.PRIMARY ? ProductType.HARMONY_PRIMARY : ProductType.HARMONY_SECONDARY);
		}
		if (entity == ProductType.PRIMARY) {
			ClientConfigUtils.setFlag(primaryKind.getKey(), selectAllBox.isSelected());
		} else if (entity == ProductType.SECONDARY) {
			ClientConfigUtils.setFlag(secondaryKind.getKey(), selectAllBox.isSelected());
		}
	}

	@Override
	protected void raiseOnOpen() {
		super.raiseOnOpen();

		// READ_WRITE binding between items and the table; the five column bindings below set model
		// columns 0 to 4 in this order, which getItem (column 0 as id) and the button column 4
		// rely on.
		final JTableBinding<SignHarmonyInfo, List<SignHarmonyInfo>, JTable> bind = SwingBindings
			.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, items,
					table,
					LanguageUtil.xorDecode(""));

		JTableBinding.ColumnBinding column0 = bind
				.addColumnBinding(ELProperty.create(
						LanguageUtil.xorDecode("")));
		column0.setColumnName(LanguageUtil.xorDecode(""));
		column0.setColumnClass(String.class);

		JTableBinding.ColumnBinding column1 = bind
				.addColumnBinding(ELProperty.create(
						LanguageUtil.xorDecode("")));
		column1.setColumnName(LanguageUtil.xorDecode(""));
		column1.setColumnClass(String.class);

		JTableBinding.ColumnBinding column2 = bind
				.addColumnBinding(ELProperty.create(
						LanguageUtil.xorDecode("")));
		column2.setColumnName(LanguageUtil.xorDecode(""));
		column2.setColumnClass(String.class);

		JTableBinding.ColumnBinding column3 = bind
				.addColumnBinding(ELProperty.create(
						LanguageUtil.xorDecode("")));
		column3.setColumnName(LanguageUtil.xorDecode(""));
		column3.setColumnClass(Double.class);

		JTableBinding.ColumnBinding column4 = bind
				.addColumnBinding(ELProperty.create(
						LanguageUtil.xorDecode("")));
		column4.setColumnName("");
		column4.setColumnClass(String.class);

		BindingGroup group = new BindingGroup();
		group.addBinding(bind);
		group.bind();

		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setDefaultRenderer(Object.class, new HoverCellRenderer(new ColorTheme(0, 20, 0, 10)));
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);
		table.getTableHeader().setDefaultRenderer(new TableLabelRenderer(new ColorTheme(0, 20, 0, 10), 41));
		// Column 4 gets its own header renderer in place of the default set just above.
		table.getTableHeader().getColumnModel().getColumn(4).setHeaderRenderer(new TableLabelRenderer(41, 0));

		//	columns 0 and 3 are hidden
		table.getColumnModel().getColumn(0).setMaxWidth(0);
		table.getColumnModel().getColumn(0).setMinWidth(0);
		table.getColumnModel().getColumn(0).setPreferredWidth(0);

		table.getColumnModel().getColumn(1).setPreferredWidth(400);
		table.getColumnModel().getColumn(2).setPreferredWidth(70);

		table.getColumnModel().getColumn(3).setMaxWidth(0);
		table.getColumnModel().getColumn(3).setMinWidth(0);
		table.getColumnModel().getColumn(3).setPreferredWidth(0);

		table.getColumnModel().getColumn(4).setPreferredWidth(70);

		// One instance serves as renderer and mouse listener so hover and clicks are tracked on
		// the same object; a separate instance is the cell editor.
		ButtonCellEditor handler = new ButtonCellEditor();
		table.getColumnModel().getColumn(4).setCellEditor(new ButtonCellEditor());
		table.getColumnModel().getColumn(4).setCellRenderer(handler);
		table.addMouseListener(handler);
		table.addMouseMotionListener(handler);

		table.setPreferredScrollableViewportSize(new Dimension(600, 120));
		table.setFillsViewportHeight(true);
		// Sorting by header click is enabled on top of the bound model.
		table.setAutoCreateRowSorter(true);
		table.setRowHeight(45);
		table.setGridColor(Theme.GRID_COLOR);
		table.setForeground(Theme.TEXT_COLOR);
		table.setSelectionBackground(Theme.SELECTION_COLOR);
		// A double click clears the selection whichever branch is taken.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (table.getSelectedRow() >= 0) {
						if (table.getSelectedColumn() == editableColumn) {
							table.clearSelection();
						} else {
							table.clearSelection();
						}
					} else {
						table.clearSelection();
					}
				}
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The three keys all lead into the delete flow.
				if (e.getKeyCode() == KeyEvent.VK_DELETE ||
						e.getKeyCode() == KeyEvent.VK_DECIMAL ||
						e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					saveSelectedRows();
				}
			}
		});
		//	复制快捷键
		SwingUtils.addCopyShortcut(table);
	}

	@Override
	protected void bindEscapeKey() {
		// Items are cleared first so each call mirrors the database rather than appending to
		// earlier rows.
		items.clear();
		List<SignHarmonyInfo> list = null;
		switch (entity) {
		case SECONDARY -> list = repository.findAllAdvanced(entityManager);
		case PRIMARY -> list = repository.findAllStandard(entityManager);
		}
		if (list != null) {
			// LinkedHashMap keeps database order; each entry maps to its id for the batch delete.
			Map<SignHarmonyInfo, String> notExistOnDisk = new LinkedHashMap<>();
			for (SignHarmonyInfo x : list) {
				if (FileUtil.isRegularFilePath(x.getKeyPath())) {
					continue;
				}
				notExistOnDisk.put(x, x.getId());
			}

			if (!MapUtil.isMapEmpty(notExistOnDisk)) {
				// When the panel is not showing, as during init from the constructor, the dialog
				// gets no owner.
				SignHarmonyPanel owner = isShowing() ? this : null;
				int ok = MessageBox.showConfirm(owner,
						String.format(LanguageUtil.xorDecode(""), notExistOnDisk.size()));
				// A result of 0 counts as confirmation: missing entries are dropped from the list
				// and deleted in the database, otherwise they stay listed.
				if (ok == 0) {
					list.removeIf(notExistOnDisk::containsKey);
					repository.deleteAll(entityManager, notExistOnDisk.values().stream().toList());
				}
			}

			items.addAll(list);
		}
		// The superclass runs only after items has been refilled.
		super.bindEscapeKey();
	}

	@Override
	protected void saveSelectedRows() {
		super.saveSelectedRows();
		// With no rows selected only a warning is shown and nothing is deleted.
		if (selectedRows.length < 1) {
			MessageBox.showWarning(this, "");
			return;
		}

		int ok = MessageBox.showConfirm(this, "");
		if (ok != 0) {
			return;
		}

		// One row is removed through removeDefault on its item; several rows go through deleteAll
		// with their ids, and items is pruned to match in both cases.
		if (selectedRows.length == 1) {
			SignHarmonyInfo x = getItem(selectedRows[0]);
			if (x != null) {
				repository.removeDefault(x);
				items.remove(x);
			}
		} else {
			//	批量删除
			List<String> ss = getNamesForRows(selectedRows);
			if (!ListUtils.allNull(ss)) {
				repository.deleteAll(ss);
				items.removeIf(s -> ss.contains(s.getId()));
			}
		}
		// The table refresh is queued on the event thread after the removals.
		SwingUtilities.invokeLater(() -> table.updateUI());
	}
}
