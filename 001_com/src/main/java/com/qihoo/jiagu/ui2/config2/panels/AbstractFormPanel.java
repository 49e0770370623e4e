/*
 * Builds a two-row dialog body: init fixes the width at 960 and splits bodyPanel into a results
 * row and an 80-pixel button row. initResultGrid fills row 0 with a one-cell grid that holds
 * cellPanel. confirmAndClose fills row 1 with a rounded, themed button; a click on it schedules
 * addListeners on the Swing event queue. bindSearchField wires a text field so that each edit
 * empties a companion field and calls raiseOnOpen, and it also installs the file-drop handler that
 * createTransferHandler builds. addListeners, bindEscapeKey, raiseOnOpen and createSearchFilter do
 * nothing here, so subclasses supply their behaviour.
 */
package com.qihoo.jiagu.ui2.config2.panels;

import com.qihoo.jiagu.border.SwingUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.ui.IconButton2;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui2.BaseDialog;
import com.qihoo.jiagu.util.Md5Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.Getter;

public abstract class AbstractFormPanel<T> extends BaseDialog {

	/**
	 * Computed from the runtime class name, so the value belongs to the concrete subclass rather
	 * than to this abstract class.
	 */
	protected String className = Md5Util.getStringSha256Hex(this.getClass().getName());
	
	protected JPanel searchPanel;

	protected JPanel gridPanel;

	protected final Insets margin;

	protected RoundButton searchField;

	/**
	 * Lombok generates a public getSelected() for this field; nothing in this class assigns it.
	 */
	@Getter
	protected T selected;

	protected T value;

	protected boolean editable;

	protected JPanel cellPanel;
	
	@Override
	protected void init() {
		width = 960;
		// The usable height is 50 less than the dialog height. For example, a height of 600 gives
		// a contentHeight of 550 and a results row of 470.
		contentHeight = height - 50;
		super.init();
		bodyPanel.setBackground(Color.WHITE);
		GridBagLayout gbl_panelMiddle = new GridBagLayout();
		gbl_panelMiddle.columnWidths = new int[] { width };
		gbl_panelMiddle.rowHeights = new int[] { contentHeight - 80, 80 };
		gbl_panelMiddle.columnWeights = new double[] { 1.0 };
		// With both row weights at 1.0, any extra vertical space is shared evenly between the
		// results row and the button row.
		gbl_panelMiddle.rowWeights = new double[] { 1.0, 1.0 }; 
		bodyPanel.setLayout(gbl_panelMiddle);
	}

	/**
	 * This needs init to have run first, because it adds to bodyPanel with GridBag constraints and
	 * places the button panel in row 1.
	 */
	protected void confirmAndClose() {
		searchPanel = new JPanel();
		searchPanel.setOpaque(false);
		GridBagConstraints gbc_headerPanel = new GridBagConstraints();
		gbc_headerPanel.fill = GridBagConstraints.BOTH;
		gbc_headerPanel.gridx = 0;
		gbc_headerPanel.gridy = 1;
		bodyPanel.add(searchPanel, gbc_headerPanel);

		GridBagLayout gbl_searchPanel = new GridBagLayout();
		gbl_searchPanel.columnWidths = new int[] { width };

		gbl_searchPanel.rowHeights = new int[] { 40 };
		gbl_searchPanel.columnWeights = new double[] { 1.0 };
		gbl_searchPanel.rowWeights = new double[] { 1.0 }; 

		searchPanel.setLayout(gbl_searchPanel);

		searchField = new RoundButton("");
		searchField.setArcSize(40);
		searchField.setFont(new Font(GlobalConfig.cachedToken, Font.PLAIN, 16));
		searchField.setForeground(Color.WHITE);
		searchField.setBackground(Theme.buttonBackground);
		searchField.setRolloverBackground(Theme.buttonRollover);
		searchField.setPressedBackground(Theme.buttonPressed);
		searchField.setDisabledBackground(Theme.buttonDisabled);
		searchField.setPreferredSize(new Dimension(200, 40));

		GridBagConstraints gbc_searchField = new GridBagConstraints();
		gbc_searchField.fill = GridBagConstraints.CENTER;
		gbc_searchField.gridx = 0;
		gbc_searchField.gridy = 0;
		searchPanel.add(searchField, gbc_searchField);
		// invokeLater defers addListeners until the current action event has finished dispatching.
		searchField.addActionListener(e -> SwingUtilities.invokeLater(() -> addListeners()));
	}

	protected void addListeners() {
		
	}

	protected void bindEscapeKey() {
		
	}

	/**
	 * The right inset of 10 spaces a component from its right neighbour. The panel starts with no
	 * value and in read-only mode.
	 */
	public AbstractFormPanel() {
		margin = new Insets(0, 0, 0, 10);
		value = null;
		editable = false;
	}

	/**
	 * This returns the same field it was given, so callers can wire and assign it in one
	 * expression.
	 */
	protected JTextField bindSearchField(JTextField textField, JTextField itemField, String filter) {
		// Any edit of the source field clears the dependent field
		textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				itemField.setText("");
				// raiseOnOpen runs after the companion field has been cleared, so an override sees
				// it empty.
				raiseOnOpen();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				itemField.setText("");
				raiseOnOpen();
			}
			@Override
			public void changedUpdate(DocumentEvent arg0) {
				itemField.setText("");
				raiseOnOpen();
			}
		});
		// The drop handler gets the filter, a true flag and no companion field.
		textField.setTransferHandler(createTransferHandler(textField, filter, true, null));
		return textField;
	}

	/**
	 * Subclasses can override this to swap in a different drop handler; by default it delegates to
	 * SwingUtils.
	 */
	protected TransferHandler createTransferHandler(JTextField searchField, String filter, boolean flag, JTextField itemField) {
		return SwingUtils.createFileDropHandler(searchField, filter, flag, itemField);
	}

	protected void raiseOnOpen() {
	}

	protected void initResultGrid() {
		gridPanel = new JPanel();
		gridPanel.setBackground(Color.WHITE);
		// A one-by-one GridLayout stretches cellPanel over the whole results area.
		gridPanel.setLayout(new GridLayout(1, 1));

		GridBagConstraints gbc_gridPanel = new GridBagConstraints();
		gbc_gridPanel.fill = GridBagConstraints.BOTH;
		gbc_gridPanel.gridx = 0;
		gbc_gridPanel.gridy = 0;
		bodyPanel.add(gridPanel, gbc_gridPanel);

		cellPanel = new JPanel();
		cellPanel.setBackground(Color.WHITE);
		gridPanel.add(cellPanel);
	}

	/**
	 * Returns null here, so callers must handle the absence of a filter button unless a subclass
	 * overrides this.
	 */
	protected IconButton2 createSearchFilter() {
		return null;
	}

}
