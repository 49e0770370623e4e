package com.qihoo.jiagu.channel.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

class ChannelInfoPanel$2 extends MouseAdapter {

    final ChannelInfoPanel.HeaderRenderer owner;

    ChannelInfoPanel$2(ChannelInfoPanel.HeaderRenderer owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        JTable table = header.getTable();
        int viewCol = table.getColumnModel().getColumnIndexAtX(e.getX());
        int modelCol = table.convertColumnIndexToModel(viewCol);
        if (modelCol > 0 && modelCol < 6) {
        }
    }

}
