package com.qihoo.jiagu.config.h5;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.ui.RoundButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The H5 tab's options dialog opens each option editor from the button that names it. */
class H5ConfigDialogTest {

    private static void buttons(Container c, Map<String, RoundButton> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof RoundButton) {
                out.put(((RoundButton) k).getText(), (RoundButton) k);
            } else if (k instanceof Container) {
                buttons((Container) k, out);
            }
        }
    }

    private static Window opened(Window owner) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w != owner && w.isShowing()) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    void eachEditorButtonOpensItsDialog() throws Exception {
        H5ConfigDialog[] dialog = new H5ConfigDialog[1];
        Map<String, RoundButton> buttons = new LinkedHashMap<>();
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new H5ConfigDialog();
            buttons(dialog[0].getContentPane(), buttons);
        });
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("日志开关", LogToggleDialog.class);
        expected.put("日志级别", LogLevelDialog.class);
        expected.put("更新文本", UpdateTextDialog.class);
        expected.put("文本文件", TextConfigDialog.class);
        expected.put("AAB文本", AabTextDialog.class);
        List<Class<?>> seen = new ArrayList<>();
        for (String label : expected.keySet()) {
            SwingUtilities.invokeLater(buttons.get(label)::doClick);
            Window editor = opened(dialog[0]);
            seen.add(editor == null ? null : editor.getClass());
            if (editor != null) {
                SwingUtilities.invokeAndWait(editor::dispose);
            }
        }
        assertEquals(new ArrayList<>(expected.values()), seen);
    }
}
