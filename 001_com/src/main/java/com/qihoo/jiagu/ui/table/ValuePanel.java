/*
 * Base panel that carries one int, which the table cell editors and renderers write and read back.
 */
package com.qihoo.jiagu.ui.table;

import javax.swing.JPanel;

/**
 * 可以关联数值的基类
 */
public abstract class ValuePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	abstract void setValue(int value);
	abstract int getValue();
}
