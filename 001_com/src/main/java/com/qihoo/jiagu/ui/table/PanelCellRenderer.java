/*
 * Paints every cell with one shared ValuePanel, first setting its background from the selection
 * state and then loading an Integer value into it. For a non-Integer value the panel keeps the
 * value left by the previous cell.
 */
package com.qihoo.jiagu.ui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 自定义表格渲染器
 */
public class PanelCellRenderer<T extends ValuePanel> extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	
    private T component;
    
    public PanelCellRenderer(T valuePanel) {
        this.component = valuePanel;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            component.setBackground(table.getSelectionBackground());
        } else {
            component.setBackground(table.getBackground());
        }
        
        if (value instanceof Integer) {
            component.setValue(((Integer) value).intValue());
        }
        return component;
    }

}
