package com.base.manifest;

import com.qihoo.jiagu.axml.AXmlConverter;
import pxb.android.axml.AxmlReader;
import pxb.android.axml.AxmlVisitor;
import pxb.android.axml.NodeVisitor;

import java.io.IOException;
import java.io.InputStream;

import lombok.Getter;

/**
 * Reads a binary AndroidManifest.xml (minimum SDK version, multidex application) and writes the
 * channel meta-data into one.
 */
public class ManifestRewriter extends AXmlConverter {
    private static final int ATTR_NAME = 0x01010003;
    private static final int ATTR_MIN_SDK_VERSION = 0x0101020c;

    @Getter
    private int sdkVersion;
    private boolean multiDex;

    public boolean getMultiDex() {
        return multiDex;
    }

    /**
     * Sets the meta-data entry name to value in the manifest file, adding it when missing.
     */
    public boolean patchFile(String manifestPath, String name, String value) {
        return makeChanel(manifestPath, name, value);
    }

    public void rewriteStream(InputStream input) throws IOException {
        AxmlReader reader = new AxmlReader(input.readAllBytes());
        reader.accept(new AxmlVisitor() {
            @Override
            public NodeVisitor child(String ns, String name) {
                return new NodeVisitor(super.child(ns, name)) {
                    @Override
                    public NodeVisitor child(String ns, String name) {
                        NodeVisitor nv = super.child(ns, name);
                        if (!"uses-sdk".equals(name) && !"application".equals(name)) {
                            return nv;
                        }
                        return new NodeVisitor(nv) {
                            @Override
                            public void attr(String ns, String name, int resourceId, int type, Object obj) {
                                if (resourceId == ATTR_MIN_SDK_VERSION || "minSdkVersion".equals(name)) {
                                    sdkVersion = obj instanceof Integer ? (Integer) obj : parseInt(obj);
                                } else if ((resourceId == ATTR_NAME || "name".equals(name)) && obj != null) {
                                    multiDex = String.valueOf(obj).endsWith("MultiDexApplication");
                                }
                                super.attr(ns, name, resourceId, type, obj);
                            }
                        };
                    }
                };
            }
        });
    }

    private static int parseInt(Object obj) {
        try {
            return Integer.parseInt(String.valueOf(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
