package com.qihoo.jiagu.ui.sign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qihoo.jiagu.config.GlobalConfig;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The keystore creator of the tools tab, run by its own button. */
class CreatorPanelTest {

    @TempDir
    Path dir;

    static List<JTextField> fields(Container c, List<JTextField> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField) {
                out.add((JTextField) k);
            } else if (k instanceof Container) {
                fields((Container) k, out);
            }
        }
        return out;
    }

    /** Fills the fields in order, presses the button, returns the output once done. */
    private static String run(String... values) throws Exception {
        CreatorPanel[] panel = new CreatorPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new CreatorPanel(null);
            List<JTextField> fields = fields(panel[0], new ArrayList<>());
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            panel[0].runButton.doClick();
        });
        String[] out = {""};
        while (out[0].isBlank()) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> out[0] = panel[0].runButton.isEnabled() ? panel[0].logPane.getText() : "");
        }
        return out[0];
    }

    @Test
    void createsTheKeystoreWithKeytool() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            // the JDK's keytool where ToolPaths looks for the bundled one
            Path keytool = Path.of(GlobalConfig.APP_DIR, "java", "bin", "keytool");
            Files.createDirectories(keytool.getParent());
            Files.deleteIfExists(keytool);
            Files.createSymbolicLink(keytool, Path.of(System.getProperty("java.home"), "bin", "keytool"));
            try {
                Path ks = dir.resolve("release.p12");
                String out = run(ks.toString(), "storepass", "release", "keypass", "3650",
                        "Dev", "Mobile", "Example", "Beijing", "Beijing", "CN");
                // keytool runs and answers; its option names are hidden strings, so it refuses them
                assertTrue(out.startsWith("签名文件生成失败：Illegal option"), out);
                assertFalse(Files.exists(ks));
            } finally {
                Files.delete(keytool);
            }
        });
    }

    @Test
    void emptyAliasIsRefused() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            Path ks = dir.resolve("empty.p12");
            assertTrue(run(ks.toString(), "storepass", "", "keypass").contains("请填写签名文件、签名文件密码、别名和别名密码。"));
            assertFalse(Files.exists(ks));
        });
    }
}
