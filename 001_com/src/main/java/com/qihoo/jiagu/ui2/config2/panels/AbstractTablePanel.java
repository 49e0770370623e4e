/*
 * Serves as the base for a table dialog whose bodyPanel holds three rows: a toolbar, the table and
 * a 24-pixel status strip. init registers the panel with CallbackGroup, and isMovable unregisters
 * it; while registered, call() snapshots the table selection into selectedRows. initTable creates
 * the JTable through raiseOnOpen and wraps it in a themed scroll pane, and initToolbar builds the
 * buttons, the status label and a toggle that recolours that label. init must run before the init*
 * builders. The table must exist before isMovable, bindEscapeKey or applyEditState run, and the
 * toolbar must exist before anything touches selectAllBox or statusLabel.
 */
package com.qihoo.jiagu.ui2.config2.panels;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.events.Callback;
import com.qihoo.jiagu.events.CallbackGroup;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.ui.ImageButton2;
import com.qihoo.jiagu.ui.ThemedScrollBarUI;
import com.qihoo.jiagu.ui.ToggleSwitch;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.SvgIcons;

import com.base.util.text.ParamNames;
import com.melrovo.core.codesign.fsverity.FsVerityUtils;

import jakarta.persistence.EntityManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.observablecollections.ObservableCollections;

public abstract class AbstractTablePanel<T> extends BaseDialog implements Callback {

	/**
	 * Computed from the runtime class name, so each concrete subclass gets its own value.
	 */
	protected String panelName = Md5Util.getStringSha256Hex(this.getClass().getName());

	protected int panelHeight;

	/**
	 * This is also the height of the toolbar row that init sets up.
	 */
	protected int headerGap = 45;

	/**
	 * Used only to size panelHeight, and it matches the 24-pixel status row.
	 */
	private final int rowPadding = 24;

	protected final Font headerFont;

	protected final Font titleFont;

	protected Insets margin;

	protected JTable table;

	protected JPanel tablePanel;

	protected JPanel topPanel;

	/**
	 * isCellEditable reads this on every call, so a change takes effect without rebuilding the
	 * table.
	 */
	protected int editableColumn;

	protected boolean editable;

	protected ProductType entity;

	/**
	 * Holds view indices from JTable.getSelectedRows(), which gives an empty array when nothing is
	 * selected; the field stays null until the first snapshot.
	 */
	protected int[] selectedRows;

	protected List<T> items;

	protected ToggleSwitch selectAllBox;

	protected ImageButton2 selectAllButton;

	protected ImageButton2 refreshButton;

	protected ImageButton2 iconButton;

	protected JLabel statusLabel;

	protected EntityManager entityManager;

	protected void saveSelectedRows() {
		selectedRows = table.getSelectedRows();
	}

	protected void confirmAndClose() {
		initTable();
	}

	@Override
	protected boolean isMovable() {
		// An empty table cannot stay in "select all" mode
		if (table.getRowCount() <= 0) {
			if (selectAllBox.isSelected()) {
				MessageBox.showMessage(this, "");
				selectAllBox.setSelected(! true);
			}
		}
		// After removal, CallbackGroup broadcasts no longer reach call() for this panel.
		CallbackGroup.getInstance().removeCallback(this);
		initTitleBar();
		return true;
	}

	public AbstractTablePanel() {
		// Subtracting the toolbar and status rows makes the three rows fill height minus 50. For
		// example, a height of 700 gives 700 − 50 − 45 − 24 = 581, and 45 + 581 + 24 = 650.
		panelHeight = height - 50 - headerGap - rowPadding;
		titleFont = new Font(GlobalConfig.cachedToken, Font.PLAIN, 12);
		headerFont = new Font(GlobalConfig.cachedToken, Font.PLAIN, 16);
		margin = new Insets(5, 5, 5, 5);
		editable = false;
		// Wrapped in an observable list so that listeners attached to it can follow additions and
		// removals.
		items = ObservableCollections.observableList(new ArrayList<T>());
		editableColumn = 4;
	}

	protected void bindEscapeKey() {
		// The UI refresh is deferred onto the event queue, and it needs table to have been created
		// first.
		SwingUtilities.invokeLater(() -> {
			table.updateUI();
		});
	}

	@Override
	public void call() {
		saveSelectedRows();
	}

	/**
	 * Each call replaces table with a new, empty model. Only the column at index editableColumn
	 * accepts edits.
	 */
	protected void raiseOnOpen() {
		table = new JTable(new DefaultTableModel()) {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean isCellEditable(int row, int column) {
				return column == editableColumn;
			}
		};
	}

	@Override
	protected void init() {
		super.init();
		bodyPanel.setBackground(Color.WHITE);
		// Registers this panel for CallbackGroup broadcasts, which arrive in call(); isMovable
		// undoes the registration.
		CallbackGroup.getInstance().addCallback(this);
		GridBagLayout gbl_panelMiddle = new GridBagLayout();
		// A fixed 1080-pixel column width, unlike the form panel, which derives its width from a
		// field.
		gbl_panelMiddle.columnWidths = new int[] { 1080 };
		gbl_panelMiddle.rowHeights = new int[] { headerGap, panelHeight, 24 };
		gbl_panelMiddle.columnWeights = new double[] { 1.0 };
		gbl_panelMiddle.rowWeights = new double[] { 1.0, 1.0, 1.0 }; 
		bodyPanel.setLayout(gbl_panelMiddle);
	}

	/**
	 * The table's enabled state comes from the editable field, while the argument only sets the
	 * toggle.
	 */
	protected void applyEditState(boolean isEnabled) {
		table.setEnabled(editable);
		// The colours are chosen after setEnabled, so they follow the table's new enabled state.
		table.setForeground(table.isEnabled() ? Theme.textColor : Theme.disabledText);
		table.getTableHeader().setForeground(table.isEnabled() ? Theme.headerText : Theme.disabledText);
		selectAllBox.setSelected(isEnabled);
	}

	protected void initTitleBar() {
	}

	protected void initStatusPanel() {
		JPanel titlePanel = new JPanel();
		titlePanel.setOpaque(false);
		// CardLayout shows one child at a time; here it holds just the title label, inset 20
		// pixels on each side.
		titlePanel.setLayout(new CardLayout(20, 0));

		GridBagConstraints gbc_topPanel = new GridBagConstraints();
		gbc_topPanel.fill = GridBagConstraints.BOTH;
		gbc_topPanel.gridx = 0;
		gbc_topPanel.gridy = 2;
		bodyPanel.add(titlePanel, gbc_topPanel);

		JLabel title = new JLabel();
		title.setHorizontalAlignment(SwingConstants.LEFT);
		title.setFont(new Font(GlobalConfig.cachedToken, Font.BOLD, 12));
		title.setText(FsVerityUtils.unscramble(""));

		titlePanel.add(title);
	}

	protected void initTable() {
		tablePanel = new JPanel();
		tablePanel.setOpaque(false);
		
		GridBagConstraints gbc_tablePanel = new GridBagConstraints();
		gbc_tablePanel.fill = GridBagConstraints.BOTH;
		gbc_tablePanel.gridx = 0;
		gbc_tablePanel.gridy = 1;
		bodyPanel.add(tablePanel, gbc_tablePanel);

		// The table has to exist before the scroll pane is built, because its background colour
		// themes the vertical scroll bar below.
		raiseOnOpen();

		tablePanel.setLayout(new BorderLayout());
		
		JScrollPane scrollPane = new JScrollPane();
		// Each arrow or wheel step scrolls 50 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		scrollPane.setHorizontalScrollBarPolicy(31);
		scrollPane.getVerticalScrollBar().setUI(new ThemedScrollBarUI(table.getBackground()));
		scrollPane.setOpaque(false);
		scrollPane.setBorder(Borders.paddedOutline);
		scrollPane.setViewportView(table);
		tablePanel.add(scrollPane);
	}

	protected void initToolbar() {
		topPanel = new JPanel();
		topPanel.setBackground(Theme.toolbarBackground);
		topPanel.setBorder(new MatteBorder(0, 0, 1, 0, Theme.toolbarBorder));
		
		GridBagConstraints gbc_topPanel = new GridBagConstraints();
		gbc_topPanel.insets = new Insets(0, 0, 1, 0);
		gbc_topPanel.fill = GridBagConstraints.BOTH;
		gbc_topPanel.gridx = 0;
		gbc_topPanel.gridy = 0;
		bodyPanel.add(topPanel, gbc_topPanel);
		
		GridBagLayout gbl_topPanel = new GridBagLayout();
		// Of the seven declared columns, only column 4 has a weight, so it absorbs the spare width
		// and pushes the status label and toggle to the right edge.
		gbl_topPanel.columnWidths = new int[] { 110, 110, 110, 110, 110, 110, 11 };
		gbl_topPanel.rowHeights = new int[] { 0 };
		gbl_topPanel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0 };
		gbl_topPanel.rowWeights = new double[] { 1.0 };
		topPanel.setLayout(gbl_topPanel);
		
		iconButton = new ImageButton2("");
		iconButton.setIcon(SvgIcons.createSvgIcon(FsVerityUtils.unscramble(""), 20));
		iconButton.addMouseListener(SwingUtils.createSimpleHoverListener(iconButton));
		GridBagConstraints gbc_iconButton = new GridBagConstraints();
		gbc_iconButton.fill = GridBagConstraints.BOTH;
		gbc_iconButton.insets = new Insets(5, 20, 5, 5);
		gbc_iconButton.gridx = 0;
		gbc_iconButton.gridy = 0;
		topPanel.add(iconButton, gbc_iconButton);
		
		refreshButton = new ImageButton2(ParamNames.get(""));
		refreshButton.setIcon(SvgIcons.createSvgIcon(FsVerityUtils.unscramble(""), 20));
		refreshButton.addMouseListener(SwingUtils.createSimpleHoverListener(refreshButton));
		GridBagConstraints gbc_refreshButton = new GridBagConstraints();
		gbc_refreshButton.fill = GridBagConstraints.BOTH;
		gbc_refreshButton.insets = margin;
		gbc_refreshButton.gridx = 1;
		gbc_refreshButton.gridy = 0;
		topPanel.add(refreshButton, gbc_refreshButton);
		// Refresh only re-snapshots the current selection into selectedRows.
		refreshButton.addActionListener((e) -> saveSelectedRows());
		
		selectAllButton = new ImageButton2(ParamNames.get(""));
		selectAllButton.setIcon(SvgIcons.createSvgIcon(FsVerityUtils.unscramble(""), 20));
		selectAllButton.addMouseListener(SwingUtils.createSimpleHoverListener(selectAllButton));
		GridBagConstraints gbc_selectAllButton = new GridBagConstraints();
		gbc_selectAllButton.fill = GridBagConstraints.BOTH;
		gbc_selectAllButton.insets = margin;
		gbc_selectAllButton.gridx = 2;
		gbc_selectAllButton.gridy = 0;
		topPanel.add(selectAllButton, gbc_selectAllButton);
		// Routes to addListeners, which selects every row and saves the selection.
		selectAllButton.addActionListener((e) -> addListeners());
		
		statusLabel = new JLabel(ParamNames.get(""));
		statusLabel.setForeground(Theme.textColor);
		statusLabel.setFont(titleFont);
		GridBagConstraints gbc_statusLabel = new GridBagConstraints();
		gbc_statusLabel.fill = GridBagConstraints.BOTH;
		gbc_statusLabel.insets = margin;
		gbc_statusLabel.gridx = 6;
		gbc_statusLabel.gridy = 0;
		topPanel.add(statusLabel, gbc_statusLabel);
		
		selectAllBox = new ToggleSwitch();
		selectAllBox.setDimensions(42, 21);
		GridBagConstraints gbc_selectAllBox = new GridBagConstraints();
		gbc_selectAllBox.insets = new Insets(0, 1, 0, 20);
		// Column 7 lies past the declared widths, so GridBagLayout sizes it from the toggle's
		// preferred size.
		gbc_selectAllBox.gridx = 7;
		gbc_selectAllBox.gridy = 0;
		topPanel.add(selectAllBox, gbc_selectAllBox);
		// The status label turns to the active colour while the toggle is on and the inactive
		// colour while it is off.
		selectAllBox.addItemListener((e) -> {
			updateLabelColor(e.getStateChange() == ItemEvent.SELECTED);
		});
	}

	protected void updateLabelColor(boolean selected)
	{
		if (selected) {
			statusLabel.setForeground(Theme.activeText);
		}
		else {
			statusLabel.setForeground(Theme.inactiveText);
		}
	}

	/**
	 * Returns null here; subclasses that map row indices to items must override this.
	 */
	protected T getItem(int i) {
		return null;
	}

	protected void onMessage(String message) {
		selectAllBox.setSelected(!true);
		// The toggle is cleared first; the browser opens only when the dialog returns 0.
		if (MessageBox.showConfirmDialog(this, message, DialogOptions.confirmType) == 0) {
			BrowserLauncher.openBrowser(ServerUrls.updateUrl);
		}
	}

	protected void addListeners() {
		// selectAll followed by the snapshot leaves selectedRows holding 0 to rowCount − 1, or an
		// empty array for an empty table.
		table.selectAll();
		saveSelectedRows();
	}
	
	/**
	 * Returns null unless a subclass overrides it, so callers must not assume a list.
	 */
	protected ArrayList<String> getNamesForRows(int[] rows) {
		return null;
	}
}
