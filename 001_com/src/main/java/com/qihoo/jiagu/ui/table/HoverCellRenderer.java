/*
 * Renders table cells with selection colors, odd-row striping and a hover highlight that covers
 * one whole row. A mouse listener such as HoverMouseAdapter passes the hovered row in through
 * setRow, and each render call compares that row with the row being painted. One renderer instance
 * paints every cell, so the stored row is shared by all cells and columns.
 */
package com.qihoo.jiagu.ui.table;

import com.qihoo.jiagu.ui.ColorTheme;
import com.alveto.core.cert.StringDecoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;

public class HoverCellRenderer extends DefaultTableCellRenderer implements HoverTarget {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Row under the pointer, or -1 when there is none; the column is ignored, so the highlight
	 * spans the whole row.
	 */
	private int highlightRow = -1;


	public HoverCellRenderer(int align, ColorTheme theme) {
		setHorizontalAlignment(align);
		setBorder(BorderFactory.createEmptyBorder(theme.getTop(), theme.getLeft(), theme.getBottom(), theme.getRight()));
	}
	
	public HoverCellRenderer(int align) {
	    this(align, new ColorTheme(0, 0, 0, 0));
	}

	public HoverCellRenderer(ColorTheme theme) {
	    this(LEFT, theme);
	}

	public HoverCellRenderer() {
	    this(LEFT, new ColorTheme(0, 14, 0, 6));
	}

	@Override
	public void setRow(int row) {
		this.highlightRow = row;
	}

    @Override
    public void setColumn(int column) {
    }
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			super_setForeground(table.getSelectionForeground());
			super_setBackground(table.getSelectionBackground());
		} else {
			Color background = table.getBackground();
			// Striping applies only when the table's background is null or a look-and-feel
			// default; an explicitly set color stays solid. Odd rows (1, 3, 5...) take the
			// alternate color when the lookup finds one.
			if (background == null || background instanceof javax.swing.plaf.UIResource) {
				Color alternateColor = UIManager.getColor(StringDecoder.decode((Object) ""));
				if (alternateColor != null && row % 2 != 0) {
					background = alternateColor;
				}
			}
			super_setForeground(table.getForeground());
			super_setBackground(background);
		}
		
		// Hover overrides striping: with highlightRow 3, row 3 gets the selection background even
		// when it is not selected. An unselected row 5 falls back to the plain table background
		// and loses its stripe. Selected rows other than the hovered one keep the selection color.
		if (this.highlightRow != -1) {
			if (this.highlightRow == row) {
				setBackground(table.getSelectionBackground());
			} else if (!isSelected) {
				setBackground(table.getBackground());
			}
		}
	    
	    // 设置其他属性
	    setValue(value);
		return this;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}

	@Override
	protected void paintBorder(Graphics g) {
		super.paintBorder(g);
	}

    private void super_setForeground(Color c) {
        super.setForeground(c);
    }

    private void super_setBackground(Color c) {
        super.setBackground(c);
    }
}
