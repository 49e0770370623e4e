/*
 * Receives the hovered row and column, where -1 means the pointer has left.
 */
package com.qihoo.jiagu.ui.table;

public interface HoverTarget {
	void setRow(int row);
	void setColumn(int column);	
}
