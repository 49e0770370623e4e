package com.qihoo.jiagu.ui.info;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.ui.InfoRow;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The info tab as the main window shows it: each showing reloads the cards. */
class InfoPanelTest {

    @Test
    void reloadShowsOneCardPerDetailPage() throws Exception {
        InfoPanel panel = new InfoPanel();
        SwingUtilities.invokeAndWait(() -> {
            panel.reload();
            panel.reload();
        });
        assertEquals(9, panel.getComponentCount());
        assertEquals(9, Arrays.stream(panel.getComponents()).filter(InfoRow.class::isInstance).count());
    }
}
