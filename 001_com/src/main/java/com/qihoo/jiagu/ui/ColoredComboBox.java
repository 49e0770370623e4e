/*
 * A non-editable, transparent combo box whose look comes from a ComboBoxUi installed in the
 * constructor. That UI builds the arrow button and a ColoredComboPopup, and both read this class's
 * package-visible fields (popupMode, paddedPopup, maxRowCount, placeholder and its color)
 * directly. The arrow button and popup accessors cast getUI() to ComboBoxUi, so they work only
 * while that UI is installed.
 */
package com.qihoo.jiagu.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboPopup;

import lombok.extern.slf4j.Slf4j;

import com.qihoo.jiagu.ui.border.Borders;

@Slf4j
public class ColoredComboBox<E> extends JComboBox<E> {

	private static final long	serialVersionUID	= 1L;

	String placeholder = "";
	Color  placeholderColor = getForeground();
	/**
	 * Passed to the arrow button. The no-argument constructors use 1, and the int constructor maps
	 * any value other than 0 or 1 to 0.
	 */
	int popupMode = 1;
	boolean paddedPopup = true;
	/**
	 * Stored so the popup can reapply it once it has been built. It stays 3 until
	 * setMaximumRowCount is called.
	 */
	int maxRowCount = 3;

	public ColoredComboBox() {
		this( 1, true );
	}

	public ColoredComboBox(boolean paddedPopup) {
		this( 1, paddedPopup );
	}
	
	public ColoredComboBox(int popupMode) {
		this( popupMode, true );
	}
	
	public ColoredComboBox(int popupMode, boolean paddedPopup) {
		super();
		// popupMode and paddedPopup must be assigned before initComponent, because setUI there
		// creates the arrow button and popup, and those read both fields.
		this.popupMode = popupMode == 0 || popupMode == 1 ? popupMode : 0;
		this.paddedPopup = paddedPopup;
		initComponent();
	}

	private void initComponent() {

		setEditable( false );

		setOpaque( false );

		setUI( new ComboBoxUi( this ) );

		getArrowButton().setFocusable( false );

		int paddings = 0;
		setBorder( Borders.accentBorder( 0, 16, paddings, paddings ) );

		setBackground( Color.WHITE );
	}

	/**
	 * ComboBoxUi.paint draws this text only while no item is selected and the text is not blank.
	 */
	public void setPlaceholder(String ph, Color phColor) {
		placeholder = ph;
		placeholderColor = phColor;
	}

	public String getEditorText() {
		JTextField c = (JTextField) this.getEditor().getEditorComponent();
		return c.getText();
	}

	public JButton getArrowButton() {
		return ( (ComboBoxUi) getUI() ).getArrowButton();
	}

	public void setPopupBackground(Color bg) {
		this.getPopup().getList().setBackground( bg );
	}

	public void setPopupForeground(Color fg) {
		this.getPopup().getList().setForeground( fg );
	}

	public void setPopupBorder(Color b) {
		this.getPopup().getList().setBorder( BorderFactory.createLineBorder( b ) );
	}

	public BasicComboPopup getPopup() {
		return ( (ComboBoxUi) getUI() ).getPopup();
	}

	@Override public void setMaximumRowCount(int maxRowCount) {
		this.maxRowCount = maxRowCount;
		super.setMaximumRowCount( maxRowCount );
	}
}
