package com.qihoo.jiagu.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.TestService;
import com.qihoo.jiagu.dialog.MessageDialog;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The sign-in window as the launcher opens it, driven through its own sign-in button. */
class ConfigFrameTest {

    @Test
    void refusesAnEmptyFieldAndSendsWhatIsTyped() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            });
            server.start();
            // the other program's addresses are fixed when AppConfig loads: load it at the shared stand-in first
            String setting = TestService.start();
            AppConfig.serverUrl(setting);
            System.setProperty("jiagu.server", "http://127.0.0.1:" + server.getAddress().getPort());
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
                assertNull(bodies.poll());
                assertEquals(1, result.get());
                SwingUtilities.invokeAndWait(refusal::dispose);

                SwingUtilities.invokeAndWait(() -> signIn.passwordField.setText("secret"));
                SwingUtilities.invokeLater(signIn.loginButton::doClick);
                // the form's field names are hidden strings, so only the values stand in the body
                String body = bodies.poll(30, TimeUnit.SECONDS);
                assertTrue(body.startsWith("=tester&=secret&"), body);
                assertEquals(1, result.get());
            } finally {
                server.stop(0);
                System.setProperty("jiagu.server", setting);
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
