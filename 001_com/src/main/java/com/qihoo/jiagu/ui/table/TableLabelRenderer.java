package com.qihoo.jiagu.ui.table;

import com.qihoo.jiagu.ui.ColorTheme;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * 表头渲染器：固定高度，文字按给定方式对齐
 */
public class TableLabelRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final int height;

    public TableLabelRenderer(int height, int align) {
        this.height = height;
        setHorizontalAlignment(align);
        setOpaque(true);
    }

    public TableLabelRenderer(ColorTheme theme, int height) {
        this(height, LEFT);
        setBorder(BorderFactory.createEmptyBorder(theme.getTop(), theme.getLeft(), theme.getBottom(), theme.getRight()));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            setFont(header.getFont());
            setForeground(header.getForeground());
            setBackground(header.getBackground());
        }
        setText(value == null ? "" : value.toString());
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(super.getPreferredSize().width, height);
    }
}
