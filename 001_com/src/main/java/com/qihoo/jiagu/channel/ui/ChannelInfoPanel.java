package com.qihoo.jiagu.channel.ui;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.dao2.ChannelRepository;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.RoundButton;
import com.qihoo.jiagu.ui.border.Borders;
import com.qihoo.jiagu.ui.table.TableLabelRenderer;
import com.qihoo.jiagu.util.MultiChannelBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serial;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * 多渠道打包的渠道列表：新增、编辑和删除渠道配置
 */
public class ChannelInfoPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultTableModel tableModel = new DefaultTableModel(
            new Object[]{"", "渠道名称", "渠道键", "渠道值", "渠道文件", ""}, 0);
    private final JTable table = new ChannelTable(this, tableModel);
    private final List<ChannelInfo> channels = new ArrayList<>();

    public ChannelInfoPanel() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        table.setRowHeight(32);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setGridColor(Theme.gridColor);
        table.setSelectionBackground(Theme.selectionBackground);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setDefaultRenderer(new HeaderRenderer(table.getTableHeader()));
        table.getColumnModel().getColumn(0).setMinWidth(0);
        table.getColumnModel().getColumn(0).setMaxWidth(0);
        EditButton editButton = new EditButton();
        table.getColumnModel().getColumn(5).setCellRenderer(editButton);
        table.getColumnModel().getColumn(5).setCellEditor(new EditButton());
        table.getColumnModel().getColumn(5).setMaxWidth(80);
        table.addKeyListener(new DeleteKeyListener(this));

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(Borders.defaultLine);
        scrollPane.setPreferredSize(new Dimension(700, 160));
        add(scrollPane, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 6));
        buttons.setOpaque(false);
        JButton addButton = new RoundButton("新增渠道");
        addButton.addActionListener(e -> openConfig(0, null));
        buttons.add(addButton);
        add(buttons, BorderLayout.NORTH);

        loadChannels();
    }

    /**
     * 读取已保存的渠道配置，同时作为打包使用的渠道
     */
    public void loadChannels() {
        MultiChannelBuilder.buildChannels(true);
        channels.clear();
        channels.addAll(AppState.getChannels().values());
        tableModel.setRowCount(0);
        for (ChannelInfo info : channels) {
            tableModel.addRow(new Object[]{info.getId(), info.getChannelName(), info.getChannelKey(),
                    info.getChannelValue(), info.getInFilename(), "编辑"});
        }
    }

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    /**
     * 删除选中的渠道配置
     */
    void refreshTable() {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0 || MessageBox.showConfirm(this, "确定删除选中的渠道配置吗？") != 0) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (int row : rows) {
            ids.add((String) tableModel.getValueAt(table.convertRowIndexToModel(row), 0));
        }
        ChannelRepository.getInstance().deleteChannelsDefault(ids);
        loadChannels();
    }

    private void openConfig(int mode, ChannelInfo info) {
        ChannelConfigPanel dialog = new ChannelConfigPanel(mode, info);
        WindowUtils.setWindowLocation(dialog, this);
        dialog.setVisible(true);
        loadChannels();
    }

    /**
     * 表头：点击表头的列
     */
    class HeaderRenderer extends TableLabelRenderer {

        private static final long serialVersionUID = 1L;

        HeaderRenderer(JTableHeader header) {
            super(32, LEFT);
            header.addMouseListener(new HeaderClickListener(this));
        }
    }

    /**
     * 操作列的“编辑”按钮
     */
    private class EditButton extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

        private static final long serialVersionUID = 1L;

        private final JButton button = new RoundButton("编辑");

        EditButton() {
            button.setForeground(Theme.buttonForeground);
            button.addActionListener(e -> {
                int row = table.getEditingRow();
                fireEditingStopped();
                if (row >= 0) {
                    ChannelInfo info = channels.get(table.convertRowIndexToModel(row));
                    SwingUtilities.invokeLater(() -> openConfig(1, info));
                }
            });
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            return button;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            return button;
        }

        @Override
        public Object getCellEditorValue() {
            return null;
        }
    }

    private static class ChannelTable extends JTable {

        final ChannelInfoPanel owner;

        @Serial
        private static final long serialVersionUID = 1L;

        ChannelTable(ChannelInfoPanel channelInfoPanel, TableModel mdl) {
            super(mdl);
            this.owner = channelInfoPanel;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // 仅第 5 列可编辑
            return col == 5;
        }

    }

    private static class HeaderClickListener extends MouseAdapter {

        final ChannelInfoPanel.HeaderRenderer owner;

        HeaderClickListener(ChannelInfoPanel.HeaderRenderer owner) {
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

    private static class DeleteKeyListener extends KeyAdapter {

        final ChannelInfoPanel owner;

        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE ||
                    e.getKeyCode() == KeyEvent.VK_DECIMAL ||
                    e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                owner.refreshTable();
            }
        }

        DeleteKeyListener(ChannelInfoPanel owner) {
            this.owner = owner;
        }

    }
}
