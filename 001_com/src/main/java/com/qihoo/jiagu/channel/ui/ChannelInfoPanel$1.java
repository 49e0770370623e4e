package com.qihoo.jiagu.channel.ui;

import java.io.Serial;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class ChannelInfoPanel$1 extends JTable {

    final ChannelInfoPanel owner;

    @Serial
    private static final long serialVersionUID = 1L;

    ChannelInfoPanel$1(ChannelInfoPanel channelInfoPanel, TableModel mdl) {
        super(mdl);
        this.owner = channelInfoPanel;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // 仅第 5 列可编辑
        return col == 5;
    }

}
