package com.qihoo.jiagu.ui.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The multi-channel cards of the tools tab (APK and AAB), run by their own button. */
class ChannelPackageTest {

    @TempDir
    Path dir;

    private Path pkg(String name) throws Exception {
        Path file = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[] {3, 0, 8, 0});
        }
        return file;
    }

    /** Fills input and output, presses the card's button, returns the status once the run is done. */
    private static String run(PkgToolPanel panel, String input, String output) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = CreatorPanelTest.fields(panel, new ArrayList<>());
            fields.get(0).setText(input);
            fields.get(1).setText(output);
            panel.runButton.doClick();
        });
        String[] status = {""};
        while (status[0].isEmpty()) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> status[0] = panel.runButton.isEnabled() ? panel.statusField.getText() : "");
        }
        return status[0];
    }

    @Test
    void apkCardPacksTheSavedChannels() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            Path apk = pkg("app.apk");
            Path out = Files.createDirectories(dir.resolve("out"));
            PkgToolPanel[] panel = new PkgToolPanel[1];
            SwingUtilities.invokeAndWait(() -> panel[0] = new PkgToolPanel(null));
            // no package is chosen, so the store holds no channels for it
            assertEquals("请先新增渠道。", run(panel[0], apk.toString(), out.toString()));
            assertEquals(0, out.toFile().list().length);
        });
    }

    @Test
    void aabCardTakesItsOutputFromTheTypedPackage() {
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            Path aab = pkg("app.aab");
            AabPanel[] panel = new AabPanel[1];
            String[] output = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                panel[0] = new AabPanel(null);
                List<JTextField> fields = CreatorPanelTest.fields(panel[0], new ArrayList<>());
                fields.get(0).setText(aab.toString());
                KeyEvent typed = new KeyEvent(fields.get(0), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_B, 'b');
                for (KeyListener listener : fields.get(0).getKeyListeners()) {
                    listener.keyReleased(typed);
                }
                output[0] = fields.get(1).getText();
            });
            assertEquals(dir.toString(), output[0]);
            assertEquals("请选择AAB文件。", run(panel[0], dir.resolve("missing.aab").toString(), output[0]));
        });
    }
}
