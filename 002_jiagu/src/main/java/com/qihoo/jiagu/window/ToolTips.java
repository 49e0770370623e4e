/*
 * Static helpers that show an information balloon tooltip; the widget overload works out a screen
 * point and passes it to the point overload.
 */
package com.qihoo.jiagu.window;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Widget;

public class ToolTips {
	
	public static void ShowToolTip(Shell shell, Point pt, String title, String msg) 
	{
		final ToolTip tip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
		tip.setLocation(pt.x, pt.y);
		tip.setText(title);
		tip.setMessage(msg);
		// With auto-hide off, the balloon does not hide itself after a delay.
		tip.setAutoHide(false);
		tip.setVisible(true);
	}
	
	public static void ShowToolTip(Shell shell, Widget widget, String title, String msg) {
		// Uses the bounds of the whole display the widget is on, not the widget's own; a 1920x1080
		// display at 0,0 gives the point (960, 540).
		Rectangle rc = widget.getDisplay().getBounds();
		Point	pt = new Point(rc.x + rc.width / 2, rc.y + rc.height / 2);
	
		ShowToolTip(shell, pt, title, msg);
	}
}
