/*
 * Renders plan rows with selection colors, odd-row striping and a hover highlight set through
 * setRow. It colors column 4 green when that row's plan info has a non-blank renew URL.
 * setRenewInfos must be called before any unselected cell renders, and the list needs an entry for
 * every row index passed in; a null entry just skips the coloring.
 */
package com.qihoo.jiagu.ui.table;

import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.common.keys.KeyDecoder;
import com.qihoo.jiagu.ui.ColorTheme;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 渲染器,处理表格的选中、焦点行显示效果
 */
public class PlanRenewRenderer extends DefaultTableCellRenderer implements HoverTarget {

	private static final long serialVersionUID = 1L;
	
	// 高亮的行
	private int highlightRow = -1;
	
    /**
     * Parallel to the rendered rows: entry i describes row i.
     */
    private ArrayList<PlanRenewInfo> renewInfos;

	public PlanRenewRenderer(ColorTheme theme) {
		this(LEFT, theme);
	}

	public PlanRenewRenderer() {
		this(LEFT, new ColorTheme(0, 14, 0, 6));
	}

	public PlanRenewRenderer(int align) {
	    this(align, new ColorTheme(0, 0, 0, 0));
	}

	public PlanRenewRenderer(int align, ColorTheme theme) {
		setHorizontalAlignment(align);
		setBorder(BorderFactory.createEmptyBorder(theme.getTop(), theme.getLeft(), theme.getBottom(), theme.getRight()));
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
		
	    if(isSelected) {
	        super.setForeground(table.getSelectionForeground());
	        super.setBackground(table.getSelectionBackground());
	    } else {
	        Color background = table.getBackground();
	        if (background == null || background instanceof javax.swing.plaf.UIResource) {
	            Color alternateColor = UIManager.getColor(KeyDecoder.decode(""));
	            if (alternateColor != null && row % 2 != 0) {
	                background = alternateColor;
	            }
	        }
            super.setForeground(table.getForeground());
            super.setBackground(background);
            
            PlanRenewInfo info;
            // The green applies only to unselected cells, so a selected renewable row shows the
            // normal selection foreground.
            if ((info = renewInfos.get(row)) != null && !StringUtils2.isBlank(info.getRenewUrl())) {
                if (column == 4) {
                    super.setForeground(new Color(14, 203, 146));
                }
            }
        }
		
		// While a row is hovered, this overrides every row, including selected ones. With hover on
		// row 2, a selected row 5 gets the plain table background but keeps the selection
		// foreground.
		if (this.highlightRow != -1) {
			if (this.highlightRow == row) {
			    setBackground(table.getSelectionBackground());
			} else {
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

    /**
     * The list reference is stored as given, so later changes to that list appear on the next
     * repaint.
     */
    public void setRenewInfos(ArrayList<PlanRenewInfo> renewInfos) {
        this.renewInfos = renewInfos;
    }
}
