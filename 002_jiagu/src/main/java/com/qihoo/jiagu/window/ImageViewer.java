package com.qihoo.jiagu.window;

import com.qihoo.jiagu.util.LogUtils;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 在Composite上显示图片，多帧的gif按帧延时循环播放
 */
public class ImageViewer {

	public static void SetImage(final Composite composite, String path) {
		final ImageData[] frames;
		try {
			frames = new ImageLoader().load(path);
		} catch (SWTException e) {
			LogUtils.d("image not loaded " + path + " " + e.getMessage());
			return;
		}
		final Display display = composite.getDisplay();
		final Image[] images = new Image[frames.length];
		for (int i = 0; i < frames.length; i++) {
			images[i] = new Image(display, frames[i]);
		}
		final int[] current = { 0 };
		composite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				ImageData frame = frames[current[0]];
				e.gc.drawImage(images[current[0]], frame.x, frame.y);
			}
		});
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (Image image : images) {
					image.dispose();
				}
			}
		});
		if (frames.length > 1) {
			display.timerExec(delay(frames[0]), new Runnable() {
				public void run() {
					if (composite.isDisposed()) {
						return;
					}
					current[0] = (current[0] + 1) % frames.length;
					composite.redraw();
					display.timerExec(delay(frames[current[0]]), this);
				}
			});
		}
	}

	// GIF delays are in hundredths of a second; 0 means as fast as possible, shown as 100 ms
	private static int delay(ImageData frame) {
		return frame.delayTime > 0 ? frame.delayTime * 10 : 100;
	}
}
