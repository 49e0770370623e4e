package com.qihoo.jiagu.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qihoo.jiagu.ui.table.HoverCellRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The task screens' own widgets: the row menu, the drop-down and the table rows. */
class WidgetsTest {

    @Test
    void menuItemShowsItsLabelOverTheBackground() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            HoverMenuItem item = new HoverMenuItem("MMMMMMMM", null);
            item.setSize(item.getPreferredSize());
            BufferedImage image = new BufferedImage(item.getWidth(), item.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            item.paint(g);
            g.dispose();
            boolean text = false;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    text |= image.getRGB(x, y) != Color.WHITE.getRGB();
                }
            }
            assertTrue(text);
        });
    }

    @Test
    void comboBoxTakesTheRowCountItIsGiven() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ColoredComboBox<String> box = new ColoredComboBox<>();
            box.setMaximumRowCount(5);
            assertEquals(5, box.getMaximumRowCount());
        });
    }

    @Test
    void selectedRowKeepsItsHighlightWhileAnotherRowIsHovered() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(3, 1);
            table.setSelectionBackground(Color.BLUE);
            table.setBackground(Color.WHITE);
            HoverCellRenderer renderer = new HoverCellRenderer();
            renderer.setRow(2);
            assertEquals(Color.BLUE, renderer.getTableCellRendererComponent(table, "a", true, false, 0, 0).getBackground());
            assertEquals(Color.BLUE, renderer.getTableCellRendererComponent(table, "c", false, false, 2, 0).getBackground());
            assertEquals(Color.WHITE, renderer.getTableCellRendererComponent(table, "b", false, false, 1, 0).getBackground());
        });
    }
}
