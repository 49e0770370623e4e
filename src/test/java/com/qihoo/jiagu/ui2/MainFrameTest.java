package com.qihoo.jiagu.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qihoo.jiagu.dialog.MessageDialog;
import com.qihoo.jiagu.upload.task.TinyTaskHandler;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Closing the main window while a task runs. */
class MainFrameTest {

    @Test
    void staysOpenWhenTheUserDeclinesToClose() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            AtomicInteger result = new AtomicInteger(2);
            Thread launcher = new Thread(() -> MainFrame.launchMainWindow(result));
            launcher.setDaemon(true);
            launcher.start();
            // the window is built up to its notices, whose request logs (a hidden-string stop)
            MainFrame frame = (MainFrame) find(MainFrame.class, false);
            SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
            TinyTaskHandler tasks = TinyTaskHandler.getInstance(new MainFrame[]{frame});
            try {
                tasks.startFollowUp("running");
                SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
                Window question = find(MessageDialog.class, true);
                SwingUtilities.invokeAndWait(question::dispose);
                SwingUtilities.invokeAndWait(() -> {
                });
                assertTrue(frame.isShowing());
                assertEquals(2, result.get());
            } finally {
                tasks.stop("running");
                SwingUtilities.invokeLater(frame::dispose);
            }
        });
    }

    private static Window find(Class<?> type, boolean showing) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && (!showing || w.isShowing())) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
    }
}
