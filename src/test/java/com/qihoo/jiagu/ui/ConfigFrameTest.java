package com.qihoo.jiagu.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qihoo.jiagu.TestService;
import com.qihoo.jiagu.dialog.MessageDialog;

import java.awt.Window;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The sign-in window as the launcher opens it, driven through its own sign-in button. */
class ConfigFrameTest {

    @Test
    void refusesAnEmptyFieldAndSignsInWithBoth() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            // sign-in's address comes from AppConfig, whose addresses are fixed when it loads: at the stand-in
            TestService.start();
            ConfigFrame frame = null;
            try {
                AtomicInteger result = new AtomicInteger(1);
                Thread launcher = new Thread(() -> ConfigFrame.launchConfigWindow(result));
                launcher.setDaemon(true);
                launcher.start();
                frame = (ConfigFrame) waitForWindow(ConfigFrame.class::isInstance);
                ConfigFrame signIn = frame;
                SwingUtilities.invokeAndWait(() -> {
                    signIn.userField.setText("tester");
                    signIn.passwordField.setText("");
                });
                SwingUtilities.invokeLater(signIn.loginButton::doClick);
                Window refusal = waitForWindow(MessageDialog.class::isInstance);
                assertTrue(signIn.loginButton.isEnabled());
                assertEquals(1, result.get());
                SwingUtilities.invokeAndWait(refusal::dispose);

                // with both fields the request is under way (it stops in util.Log, whose property name is hidden)
                SwingUtilities.invokeAndWait(() -> signIn.passwordField.setText("secret"));
                SwingUtilities.invokeLater(signIn.loginButton::doClick);
                while (signIn.loginButton.isEnabled()) {
                    Thread.sleep(100);
                }
                assertEquals(1, result.get());
            } finally {
                if (frame != null) {
                    SwingUtilities.invokeLater(frame::dispose);
                }
            }
        });
    }

    private static Window waitForWindow(Predicate<Window> match) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
    }
}
