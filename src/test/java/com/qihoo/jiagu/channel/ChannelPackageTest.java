package com.qihoo.jiagu.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.base.manifest.ManifestRewriter;
import com.qihoo.jiagu.zip.HttpClient;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pxb.android.axml.AxmlReader;
import pxb.android.axml.AxmlVisitor;
import pxb.android.axml.AxmlWriter;
import pxb.android.axml.NodeVisitor;

/** The steps of ChannelLoader's channel package: manifest meta-data rewrite and the channel file, one package a channel. */
class ChannelPackageTest {
    private static final String NS = "http://schemas.android.com/apk/res/android";

    @TempDir
    Path dir;

    private static byte[] manifest() throws Exception {
        AxmlWriter w = new AxmlWriter();
        w.ns("android", NS, -1);
        NodeVisitor m = w.child(null, "manifest");
        m.attr(null, "package", -1, NodeVisitor.TYPE_STRING, "com.example.demo");
        NodeVisitor app = m.child(null, "application");
        NodeVisitor md = app.child(null, "meta-data");
        md.attr(NS, "name", 0x01010003, NodeVisitor.TYPE_STRING, "CHANNEL");
        md.attr(NS, "value", 0x01010024, NodeVisitor.TYPE_STRING, "official");
        md.end();
        app.end();
        m.end();
        w.end();
        return w.toByteArray();
    }

    private static NodeVisitor collect(Map<String, Object> meta) {
        return new NodeVisitor() {
            String key;
            Object value;

            @Override
            public NodeVisitor child(String ns, String name) {
                return collect(meta);
            }

            @Override
            public void attr(String ns, String name, int resourceId, int type, Object obj) {
                if ("name".equals(name)) {
                    key = String.valueOf(obj);
                } else if ("value".equals(name)) {
                    value = obj;
                }
            }

            @Override
            public void end() {
                if (key != null && value != null) {
                    meta.put(key, value);
                }
            }
        };
    }

    private static Map<String, Object> metaData(String apk) throws Exception {
        Map<String, Object> meta = new HashMap<>();
        new AxmlReader(HttpClient.openStream(apk, "AndroidManifest.xml", false, false).readAllBytes())
                .accept(new AxmlVisitor() {
                    @Override
                    public NodeVisitor child(String ns, String name) {
                        return collect(meta);
                    }
                });
        return meta;
    }

    @Test
    void eachPackageCarriesItsChannel() throws Exception {
        Path apk = dir.resolve("app.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk.toFile()))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(manifest());
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write("dex\n035".getBytes());
        }
        for (String channel : new String[] {"huawei", "xiaomi"}) {
            Path work = Files.createDirectories(dir.resolve(channel));
            String manifest = HttpClient.extractEntry(apk.toString(), "AndroidManifest.xml", work.toString(), false);
            ManifestRewriter rewriter = new ManifestRewriter();
            assertTrue(rewriter.patchFile(manifest, "CHANNEL", channel));
            assertTrue(rewriter.patchFile(manifest, "EXTRA", "x-" + channel));
            String out = dir.resolve(channel + ".apk").toString();
            Files.copy(apk, Path.of(out));
            HttpClient.removeEntry(out, "AndroidManifest.xml");
            assertTrue(HttpClient.addEntry(out, manifest, ""));
            Path data = Files.writeString(work.resolve(".channel"), "{\"name\":\"CHANNEL\",\"value\":\"" + channel + "\"}");
            assertTrue(HttpClient.addEntry(out, data.toString(), "META-INF/"));
        }
        for (String channel : new String[] {"huawei", "xiaomi"}) {
            String out = dir.resolve(channel + ".apk").toString();
            assertEquals(Map.of("CHANNEL", channel, "EXTRA", "x-" + channel), metaData(out));
            assertTrue(new String(HttpClient.openStream(out, ".channel", true, false).readAllBytes()).contains(channel));
            assertEquals("dex\n035", new String(HttpClient.openStream(out, "classes.dex", false, false).readAllBytes()));
        }
        assertEquals(Map.of("CHANNEL", "official"), metaData(apk.toString()));
    }
}
