package com.qihoo.jiagu.ui.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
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

    private static List<JTextField> fields(Container c, List<JTextField> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField) {
                out.add((JTextField) k);
            } else if (k instanceof Container) {
                fields((Container) k, out);
            }
        }
        return out;
    }

    /** Fills keystore, store password, alias and key password, presses the button, returns the output once done. */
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
    void createsAKeystoreWithAnRsaKey() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            String ks = dir.resolve("release.p12").toString();
            assertTrue(run(ks, "storepass", "release", "keypass").contains("签名文件已生成"));

            KeyStore store = KeyStore.getInstance(new File(ks), "storepass".toCharArray());
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) store.getEntry("release",
                    new KeyStore.PasswordProtection("keypass".toCharArray()));
            assertEquals(2048, ((RSAPublicKey) entry.getCertificate().getPublicKey()).getModulus().bitLength());
            // the same alias again is refused and the key stays
            assertTrue(run(ks, "storepass", "release", "other").contains("签名文件中已有别名"));
            assertEquals(entry.getPrivateKey(), KeyStore.getInstance(new File(ks), "storepass".toCharArray())
                    .getKey("release", "keypass".toCharArray()));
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
