/*
 * Reuses one ValuePanel for every edited cell: an Integer cell value is loaded into the panel, and
 * the panel's current int is returned when editing stops. Any other value type leaves the panel
 * showing whatever value it held before.
 */
package com.qihoo.jiagu.ui.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 自定义表格编辑器
 */
public class PanelCellEditor<T extends ValuePanel> extends AbstractCellEditor implements TableCellEditor {
	
	private static final long serialVersionUID = 1L;

	private T component;
	
	public PanelCellEditor(T valuePanel) {
		this.component = valuePanel;
	}

	@Override
	public Object getCellEditorValue() {
		return component.getValue();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		component.setBackground(table.getSelectionBackground());
		
		if (value instanceof Integer) {
			component.setValue(((Integer) value).intValue());
		}
		return component;
	}

}
