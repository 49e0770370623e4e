/*
 * Uses a single button as both the renderer and the editor of a table column. As a mouse listener
 * on the table, it records the cell under the pointer so the renderer can colour that cell's
 * button, and it ends editing on mouse release. Clicking the editing button runs every callback in
 * CallbackGroup. The mouse methods cast the event source to JTable, so this object must be added
 * as a mouse and motion listener of the table it renders.
 */
package com.qihoo.jiagu.ui.table;

import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.events.CallbackGroup;
import com.qihoo.jiagu.ui.RoundButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.MouseInputListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ButtonCellEditor extends AbstractCellEditor
        implements TableCellRenderer, TableCellEditor, MouseInputListener {

    private final JButton button;
    /**
     * -4 >> 2 is -1, meaning no cell is hovered; rowAtPoint and columnAtPoint also return -1
     * outside the grid.
     */
    private int hoverRow = -4 >> 2;
    private int hoverColumn = -4 >> 2;

    public ButtonCellEditor() {
        JButton bt = new RoundButton("");
        bt.setBackground(Color.WHITE);
        bt.setForeground(Theme.buttonForeground);
        // (4 ^ 5) is 1, so true.
        bt.setRequestFocusEnabled((4 ^ 5) != 0);
        // The action passes no row or value, so every cell's button triggers the same group of
        // callbacks.
        bt.addActionListener(e -> {
			CallbackGroup.getInstance().invokeAll();
		});
        // Renderer and editor return this same instance, so colours set in one method carry over
        // until the other sets them again.
        this.button = bt;

    }


    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return super.shouldSelectCell(anEvent);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // The edited cell is the clicked one, so it takes the selection colour.
        this.button.setBackground(table.getSelectionBackground());
        return this.button;
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return super.isCellEditable(anEvent);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        if (table != null) {
            Point point = e.getPoint();
            // Recorded here so a pointer that enters straight onto a cell is highlighted before
            // any move event.
            this.hoverRow = table.rowAtPoint(point);
            this.hoverColumn = table.columnAtPoint(point);
            table.repaint();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        if (table != null) {
            this.hoverRow = -4 >> 2;
            this.hoverColumn = -4 >> 2;
            table.repaint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        if (table != null) {
            // The old cell is saved so the table repaints only when the pointer crosses into a
            // different cell, not on every pixel of movement.
            int oldHoverRow = this.hoverRow;
            int oldHoverColumn = this.hoverColumn;
            Point point = e.getPoint();
            this.hoverRow = table.rowAtPoint(point);
            this.hoverColumn = table.columnAtPoint(point);
            if ((this.hoverColumn != oldHoverColumn) || (this.hoverRow != oldHoverRow)) {
                table.repaint();
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        if (table.isEditing()) {
            // Ending the edit here returns the cell to the renderer's painting after the press has
            // reached the editing button.
            table.getCellEditor().stopCellEditing();
        }
    }

    private static final long serialVersionId = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            this.button.setBackground(table.getSelectionBackground());
        } else {
            this.button.setBackground(table.getBackground());
        }
        // hovered cell gets a highlight color
        if ((row == this.hoverRow) && (column == this.hoverColumn)) {
            this.button.setForeground(new Color(44, 193, 118));
        } else {

            this.button.setForeground(Theme.buttonForeground);
        }
        // Mirrors the table's enabled state so a disabled table shows disabled buttons.
        this.button.setEnabled(table.isEnabled());
        return this.button;
    }


}
