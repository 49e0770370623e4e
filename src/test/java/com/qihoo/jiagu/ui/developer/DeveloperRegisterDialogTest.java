package com.qihoo.jiagu.ui.developer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.dialog.MessageDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The developer registration that the main window makes compulsory, opened as MainFrame opens it. */
class DeveloperRegisterDialogTest {

    @AfterEach
    void reset() {
        AppState.setRegistrationInfo(null);
    }

    private static String text(Container c) {
        StringBuilder text = new StringBuilder();
        for (Component k : c.getComponents()) {
            if (k instanceof JTextComponent) {
                text.append(((JTextComponent) k).getText());
            }
            if (k instanceof Container) {
                text.append(text((Container) k));
            }
        }
        return text.toString();
    }

    private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
    }

    @Test
    void sendingACodeToAnEmptyPhoneIsRefused() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            // signed in, profile not completed, no phone yet: the dialog asks for one with a code
            UserRegistrationInfo info = new UserRegistrationInfo();
            info.setQid("1001");
            AppState.setRegistrationInfo(info);
            SwingUtilities.invokeLater(() -> {
                try {
                    new DeveloperRegisterDialog().showDialog(new AtomicInteger(2));
                } catch (RuntimeException stopped) {
                    // after closing, its report stops at a hidden property name (ReportUtil)
                }
            });
            DeveloperRegisterDialog dialog = showing(DeveloperRegisterDialog.class);
            assertTrue(dialog.sendCodeButton.isVisible());
            SwingUtilities.invokeLater(dialog.sendCodeButton::doClick);

            MessageDialog box = showing(MessageDialog.class);
            String[] message = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                message[0] = text(box);
                box.dispose();
            });
            assertTrue(message[0].contains("请输入正确的手机号。"), message[0]);
            SwingUtilities.invokeAndWait(() -> {
                assertEquals(0, dialog.countdown);
                assertTrue(dialog.sendCodeButton.isEnabled());
                dialog.dispose();
            });
        });
    }
}
