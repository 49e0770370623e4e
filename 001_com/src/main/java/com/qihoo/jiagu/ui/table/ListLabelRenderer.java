/*
 * Draws each list item as an opaque label showing its toString text. The background is white
 * normally, and a highlight color when the item is selected or is the target of a drop onto it. An
 * optional font passed to the constructor is applied on every render.
 */
package com.qihoo.jiagu.ui.table;

import com.qihoo.jiagu.config.Theme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ListLabelRenderer extends JLabel implements ListCellRenderer<Object> {
    
    private Font font = null;
	
    public ListLabelRenderer(Font font) {
        this();
        this.font = font;
    }
    
    @Override
    public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    		
        this.setText(value == null ? "" : value.toString());

        JList.DropLocation location = list.getDropLocation();
        // Only a drop onto the item itself counts, not an insert between items. It takes
        // precedence over selection and uses white text.
        if(location != null && !location.isInsert() && location.getIndex() == index) {
            this.setBackground(Theme.HIGHLIGHT_BACKGROUND);
            this.setForeground(Color.WHITE);
        } else if(isSelected) {
            this.setBackground(Theme.HIGHLIGHT_BACKGROUND);
            this.setForeground(Color.black);
        } else {
            this.setBackground(Color.WHITE);
            this.setForeground(Color.BLACK);
        }
        // This changes the list itself: its selection background is reset to white on every
        // render.
        list.setSelectionBackground(Color.white);
        if (this.font != null) {
        	this.setFont(this.font);
        }
        return this;
    }
    
    public ListLabelRenderer() {
        this.setOpaque(true);
    }

}
