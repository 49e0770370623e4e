/*
 * Builds Swing icons from classpath resources. The FlatSVGIcon overloads all funnel into the
 * four-argument createSvgIcon, passing -1 for any size they lack, and that method clamps sizes and
 * optionally recolors. loadImageIcon handles raster images found through getResourceUrl.
 */
package com.qihoo.jiagu.util;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * @file: SvgIcons.java
 * @description: FlatLaf SVG 图标加载工具类
 */
public class SvgIcons {

    public static FlatSVGIcon createSvgIcon(String path) {
        return createSvgIcon(path, -1, -1, null);
    }

    public static FlatSVGIcon createSvgIcon(String path, int size) {
        return createSvgIcon(path, size, size, null);
    }

    public static FlatSVGIcon createSvgIcon(String path, int width, Color color) {
        return createSvgIcon(path, width, width, color);
    }

    public static URL getResourceUrl(String relativePath) {
        // The path gets a prefix before Class.getResource, which returns null when the resource
        // isn't found.
        String resourceKey = "" + relativePath;
        return SvgIcons.class.getResource(resourceKey);
    }

    public static URL fileToUrl(String filePath) {
        try {
            // Goes through a URI so the path becomes an absolute file URL; a MalformedURLException
            // is logged and yields null.
            return new File(filePath).toURI().toURL();
        } catch (MalformedURLException e) {
            Log.error(e.toString());
            return null;
        }
    }

    public static FlatSVGIcon createSizedSvgIcon(String relativePath, int width, int height) {
        return createSvgIcon(relativePath, width, height, null);
    }

    public static FlatSVGIcon createSvgIcon(String path, Color color) {
        return createSvgIcon(path, -1, -1, color);
    }

    public static ImageIcon loadImageIcon(String relativePath, int width, int height) {
        try {
            URL url = getResourceUrl(relativePath);
            Image image = new ImageIcon(url).getImage();
            // Scales only when both sizes are positive; 4 is Image.SCALE_SMOOTH. Any exception,
            // such as from a missing resource, is logged and returns null.
            if (width > 0 && height > 0) {
                image = image.getScaledInstance(width, height, 4);
            }
            return new ImageIcon(image);
        } catch (Exception e) {
            Log.error("" + e.toString());
            return null;
        }
    }

    public static FlatSVGIcon createSvgIcon(String path, int width, int height, Color color) {
        // Sizes below -1 are raised to -1, e.g. -5 becomes -1, so -1 is the smallest value
        // FlatSVGIcon receives.
        int safeWidth = Math.max(width, -1);
        int safeHeight = Math.max(height, -1);

        if (color != null) {
            return new FlatSVGIcon("" + path, safeWidth, safeHeight, SvgIcons.class.getClassLoader())
                    .setColorFilter(new FlatSVGIcon.ColorFilter(originalColor -> color));
        } else {
            return new FlatSVGIcon("" + path, safeWidth, safeHeight, SvgIcons.class.getClassLoader());
        }
    }
}
