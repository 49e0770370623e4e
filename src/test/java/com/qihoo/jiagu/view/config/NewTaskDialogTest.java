package com.qihoo.jiagu.view.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.events.TaskSdkDispatcher;
import com.qihoo.jiagu.events.TaskSdkListener;
import com.qihoo.jiagu.ui.RoundButton;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Android SDK tab's new-task dialog hands its task to the listeners of TaskSdkDispatcher. */
class NewTaskDialogTest {

    @TempDir
    Path dir;

    private static <T> List<T> find(Container c, Class<T> type, List<T> out) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                out.add(type.cast(k));
            }
            if (k instanceof Container) {
                find((Container) k, type, out);
            }
        }
        return out;
    }

    @Test
    void confirmDispatchesTheNewTask() throws Exception {
        File sdk = Files.writeString(dir.resolve("lib.aar"), "aar").toFile();
        List<TaskAndroidSdk> dispatched = new ArrayList<>();
        TaskSdkListener listener = dispatched::add;
        TaskSdkDispatcher.getInstance().addListener(listener);
        try {
            SwingUtilities.invokeAndWait(() -> {
                NewTaskDialog dialog = new NewTaskDialog();
                dialog.init(null);
                dialog.setFilePath(sdk.getPath());
                List<JTextField> fields = find(dialog.getContentPane(), JTextField.class, new ArrayList<>());
                fields.get(fields.size() - 3).setText("1.0");
                find(dialog.getContentPane(), JComboBox.class, new ArrayList<>()).get(0).setSelectedItem("lib");
                List<RoundButton> buttons = find(dialog.getContentPane(), RoundButton.class, new ArrayList<>());
                buttons.get(buttons.size() - 1).doClick();
            });
        } finally {
            TaskSdkDispatcher.getInstance().removeListener(listener);
        }
        assertEquals(1, dispatched.size());
        assertEquals(sdk.getPath(), dispatched.get(0).getFilePath());
        assertEquals("lib", dispatched.get(0).getSdkName());
        assertEquals("1.0", dispatched.get(0).getSdkVersion());
    }
}
