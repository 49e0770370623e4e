/*
 * Stand-in for org.eclipse.wb.swt.SWTResourceManager, the resource helper that the WindowBuilder
 * designer copies into projects (not published in any package registry). Only getImage(String)
 * is used: it loads an image file once per path and keeps it for the life of the display.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * Loads the image at path (relative to the working directory). Returns null when the file
	 * cannot be read as an image.
	 */
	public static Image getImage(String path) {
		Image image = images.get(path);
		if (image == null || image.isDisposed()) {
			try {
				image = new Image(Display.getCurrent(), path);
			} catch (SWTException e) {
				System.err.println("Could not load image " + path + ": " + e.getMessage());
				return null;
			}
			images.put(path, image);
		}
		return image;
	}
}
