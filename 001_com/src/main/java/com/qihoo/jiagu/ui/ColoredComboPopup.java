/*
 * The popup list for ColoredComboBox. It styles the list according to the owner's paddedPopup flag
 * and mirrors its own visibility onto the arrow button's highlight. It sizes itself to no more
 * rows than the model holds, and adds room for a horizontal scroll bar when the list is wider than
 * the combo box. The BasicComboPopup constructor calls createScroller, so scroller is already set
 * before initPopup runs.
 */
package com.qihoo.jiagu.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicComboPopup;

import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.config.Theme;

class ColoredComboPopup extends BasicComboPopup {

	private static final long	serialVersionUID	= 1L;
	private JScrollPane			scroller;
	final ColoredComboBox owner;
	
	public ColoredComboPopup(ColoredComboBox owner, JComboBox comboBox) {
		super( comboBox );
		this.owner = owner;
		initPopup();
	}

	private void initPopup() {
		// initialize the look of the list
		if( owner.paddedPopup ) {
			int padding = 0;
			this.setBorder( Borders.accentBorder( padding, 16, padding, padding ) );
		} else
			this.setBorder( Borders.accentLine );
		this.getList().setBackground( Color.WHITE );
		this.getList().setSelectionBackground( Theme.SELECTION_BACKGROUND );
		DefaultListCellRenderer renderer = new DefaultListCellRenderer();
		// Each row gets a preferred height of twice the font size, for example 24 px for a 12 pt
		// font.
		renderer.setPreferredSize( new Dimension( this.getWidth(), getFont().getSize() * 2 ) );
		this.getList().setCellRenderer( renderer );

		// Reapplies the owner's stored row count (3 unless changed) now that the popup exists.
		owner.setMaximumRowCount( owner.maxRowCount );
	}

	/** set arrow Button state */
	@Override public void setVisible(boolean visible) {
		// Shows or hides the popup and lights the arrow button while it is open. The cast relies
		// on ComboBoxUi having created an ArrowButton.
		super_setVisible( visible );
		( (ArrowButton) owner.getArrowButton() ).setHighlighted( visible );
	}

	@Override protected JScrollPane createScroller() {
		scroller = new JScrollPane( list,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		scroller.getVerticalScrollBar().setUI( new ThemedScrollBarUI( Color.WHITE ) );
		scroller.getHorizontalScrollBar().setUI( new ThemedScrollBarUI( Color.WHITE ) );
		return scroller;
	}

	private void super_setVisible(boolean b) {
		super.setVisible( b );
	}

	private int super_getPopupHeightForRowCount(int maxRowCount) {
		return super.getPopupHeightForRowCount( maxRowCount );
	}

	@Override protected int getPopupHeightForRowCount(int maxRowCount) {

		// Caps the rows at the model size, so an empty model gives a popup height of 0.
		int rows = Math.min( maxRowCount, this.comboBox.getModel().getSize() );

		if( rows == 0 )
			return rows;

		int result = super_getPopupHeightForRowCount( maxRowCount );

		Dimension size = this.comboBox.getSize();
		double comboBoxWidth = size.getWidth();

		Dimension preferredScrollableViewportSize = list.getPreferredScrollableViewportSize();
		double listWidth = preferredScrollableViewportSize.getWidth();

		// make room for the horizontal scroll bar when the list is wider than the combo box
		if( listWidth > comboBoxWidth ) {
			// A scroll bar that has not been laid out yet reports height 0, so 16 px is assumed
			// instead; for example, a 60 px list height becomes 76.
			int barHeight = scroller.getHorizontalScrollBar().getHeight();
			if( barHeight == 0 )
				barHeight = 16;
			result += barHeight;
		}

		return result;
	}

}
