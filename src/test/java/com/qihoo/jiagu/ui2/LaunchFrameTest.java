package com.qihoo.jiagu.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.qihoo.jiagu.util.VersionUtil;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The start window as the launcher opens it, before the sign-in window. */
class LaunchFrameTest {

    @Test
    void showsAndThenLetsTheLauncherGoOn() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            List<Window> opened = new CopyOnWriteArrayList<>();
            AWTEventListener listener = e -> {
                if (e.getID() == WindowEvent.WINDOW_OPENED) {
                    opened.add(((WindowEvent) e).getWindow());
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
            try {
                AtomicInteger sequence = new AtomicInteger();
                assertFalse(VersionUtil.checkCounter(sequence));
                // ConfigFrame.launchConfigWindow waits while the sequence is 1
                assertEquals(1, sequence.get());
                while (opened.stream().noneMatch(LaunchFrame.class::isInstance)) {
                    Thread.sleep(100);
                }
            } finally {
                Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
                for (Window w : Window.getWindows()) {
                    if (w instanceof LaunchFrame) {
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
            }
        });
    }
}
