/*
 * A basic combo box UI that supplies the owner's custom arrow button and a ColoredComboPopup.
 * After normal painting it draws the owner's placeholder text when no item is selected.
 * ColoredComboBox reaches the created popup and arrow button through the two public getters.
 */
package com.qihoo.jiagu.ui;

import com.b.b.x.KeystoreManager;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

class ComboBoxUi extends BasicComboBoxUI {

	final ColoredComboBox owner;

	ComboBoxUi(ColoredComboBox owner) {
		this.owner = owner;
	}

	@Override protected JButton createArrowButton() {
		ArrowButton button = new ArrowButton( this.owner.popupMode );
		button.setRolloverEnabled( true );
		button.setFixedSize( 7, 25 );
		button.setOpaque( false );
		button.setName( KeystoreManager.decodeString( "" ) );
		// With squareButton off, the layout uses the arrow button's own preferred width instead of
		// making it as wide as the box is tall.
		this.squareButton = false;
		return button;
	}

	@Override protected ComboPopup createPopup() {
		return new ColoredComboPopup( owner, this.comboBox );
	}

	public BasicComboPopup getPopup() {
		return (BasicComboPopup) this.popup;
	}

	private void super_paint(Graphics g, JComponent c) {
		super.paint( g, c );
	}

	public JButton getArrowButton() {
		return this.arrowButton;
	}

	@Override public void paint(Graphics g, JComponent c) {

		super_paint( g, c );

		// Draws only when nothing is selected (index below 0) and the placeholder is not blank.
		if( c instanceof JComboBox && ( (JComboBox) c ).getSelectedIndex() < 0 && !StringUtils2.isBlank( owner.placeholder ) ) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			g2.setColor( owner.placeholderColor );
			// For example, a height of 30 and a font size of 12 give a pad of 9 and a baseline at
			// 20, roughly centring the text vertically; x stays fixed at 16.
			int pad = ( c.getHeight() - c.getFont().getSize() ) / 2;
			g2.drawString( owner.placeholder, 16, c.getHeight() - pad - 1 );
		}
	}
}
