/*
 * Tracks which table row and column the pointer is over, passes them to a HoverTarget, then
 * repaints the whole table so both the old and the new highlight rows redraw. It must be
 * registered on a JTable, because each handler casts the event source. mouseMoved only fires if
 * the adapter is also added as a motion listener.
 */
package com.qihoo.jiagu.ui.table;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * 鼠标监听器,保存鼠标在表格中的位置
 */
public class HoverMouseAdapter<T extends HoverTarget> extends MouseAdapter {

    T target;
	
	/**
	 * @param target 焦点行高亮渲染器
	 */
	public HoverMouseAdapter(T target) {
		this.target = target;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		if (table != null) {
			Point pt = e.getPoint(); 
			int row = table.rowAtPoint(pt);
			int column = table.columnAtPoint(pt);
			target.setRow(row);
			target.setColumn(column);
			table.repaint();
			super.mouseEntered(e);
		}
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		if (table != null) {
			// Resetting to -1 on exit removes the highlight; without it the last hovered row would
			// stay lit.
			target.setRow(-1);
			target.setColumn(-1);
			table.repaint();
			super.mouseExited(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		if (table != null) {
			Point pt = e.getPoint(); 
			int row = table.rowAtPoint(pt);
			int column = table.columnAtPoint(pt);
			target.setRow(row);
			target.setColumn(column);
			table.repaint();
			super.mouseMoved(e);			
		}
	}
}
