package com.base.manifest;

import pxb.android.axml.AxmlReader;
import pxb.android.axml.AxmlVisitor;
import pxb.android.axml.NodeVisitor;

import java.io.IOException;
import java.io.InputStream;

import lombok.Getter;

/**
 * Reads the application label and round icon of a binary AndroidManifest.xml.
 */
@Getter
public class ManifestParser {
    private static final int ATTR_LABEL = 0x01010001;
    private static final int ATTR_ROUND_ICON = 0x0101052c;

    private Object label;
    private Object roundIcon;

    public void rewriteStream(InputStream input) throws IOException {
        AxmlReader reader = new AxmlReader(input.readAllBytes());
        reader.accept(new AxmlVisitor() {
            @Override
            public NodeVisitor child(String ns, String name) {
                return new NodeVisitor(super.child(ns, name)) {
                    @Override
                    public NodeVisitor child(String ns, String name) {
                        NodeVisitor nv = super.child(ns, name);
                        if (!"application".equals(name)) {
                            return nv;
                        }
                        return new NodeVisitor(nv) {
                            @Override
                            public void attr(String ns, String name, int resourceId, int type, Object obj) {
                                if (resourceId == ATTR_LABEL || "label".equals(name)) {
                                    label = obj;
                                } else if (resourceId == ATTR_ROUND_ICON || "roundIcon".equals(name)) {
                                    roundIcon = obj;
                                }
                                super.attr(ns, name, resourceId, type, obj);
                            }
                        };
                    }
                };
            }
        });
    }
}
