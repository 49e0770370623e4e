package com.qihoo.jiagu.window;

import com.qihoo.jiagu.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class AboutWindow {

	protected Shell shell;
	/**
	 * Optional owner; when null the dialog is a top-level window and is not centered.
	 */
	protected Shell shellParent;

	public AboutWindow() {

	}

	public void setParent(Shell shell) {
		this.shellParent = shell;
	}

	/**
	 * Runs the dialog alone with no owner, so it opens at the platform's default position.
	 */
	public static void main(String args[]) {
		try {
			AboutWindow about = new AboutWindow();
			about.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void open() {
		final Display display = Display.getDefault();
		// PRIMARY_MODAL blocks input to the owner while the dialog is open; CLOSE gives a close
		// box but no resize or minimize trim.
		shell = new Shell(this.shellParent, SWT.CLOSE | SWT.PRIMARY_MODAL);
		
		shell.setImage(SWTResourceManager.getImage("pic/logo.png"));
		shell.setText("关于我们");
	    shell.setSize(400,285);
		
		shell.setLayout(new FormLayout());

		Composite composite = new Composite(shell, SWT.NONE);
		FormData fd_composite = new FormData();
		// Both edges are measured from the left, so the grid is a fixed band 329 px wide that does
		// not scale with the shell. Its top and bottom are attached later, once the widgets they
		// refer to exist.
		fd_composite.left = new FormAttachment(0, 55);
		fd_composite.right = new FormAttachment(0, 384);
		composite.setLayoutData(fd_composite);
		// Two equal-width columns, so the four links and two labels fill three rows in creation
		// order.
		GridLayout gl_composite = new GridLayout(2, true);
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);

		Link link = new Link(composite, SWT.CENTER);
		link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		link.setSize(368, 17);
		link.setText("<a>加固保官方网站 </a>");
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Util.browse("http://www.vendor.example");
			}
		});

		Link link_2 = new Link(composite, SWT.NONE);
		link_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		link_2.setSize(368, 17);
		link_2.setText("<a>加固保官方论坛</a>");
		link_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Util.browse("http://forum.vendor.example/forum-2663-1.html");
			}
		});

		Link link_1 = new Link(composite, SWT.NONE);
		link_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		link_1.setSize(368, 17);
		link_1.setText("<a>加固保官方微博</a>");
		link_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Util.browse("http://weibo.com/vendor");
			}
		});

		Link link_4 = new Link(composite, SWT.NONE);
		link_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		link_4.setSize(368, 17);
		link_4.setText("<a>使用手册</a>");
		link_4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Util.browse("http://forum.vendor.example/thread-6294457-1-1.html");
			}
		});

		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNewLabel_3.setSize(61, 17);
		lblNewLabel_3.setText("QQ:123456789");

		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNewLabel_2.setSize(61, 17);
		lblNewLabel_2.setText("公众微信号：vendor_official");
		

		Label lblNewLabel_4 = new Label(shell, SWT.NONE);
		// The grid's top sits 6 px below the logo label; this attachment can only be set here
		// because it references that label.
		fd_composite.top = new FormAttachment(lblNewLabel_4, 6);
		FormData fd_lblNewLabel_4 = new FormData();
		// The logo stretches from 10 px below the top to 167 px above the bottom, inset 67 px on
		// each side, which keeps the lower part free for the links and the footer.
		fd_lblNewLabel_4.bottom = new FormAttachment(100,-167);
		fd_lblNewLabel_4.top = new FormAttachment(0, 10);
		fd_lblNewLabel_4.left = new FormAttachment(0, 67);
		fd_lblNewLabel_4.right = new FormAttachment(100,-67);
		lblNewLabel_4.setLayoutData(fd_lblNewLabel_4);
		lblNewLabel_4.setImage(SWTResourceManager.getImage("pic/logoandtitle.png"));
		
		Composite composite_1 = new Composite(shell, SWT.NONE);
		// The grid ends 29 px above the footer, so it is stretched between the logo and the
		// footer.
		fd_composite.bottom = new FormAttachment(composite_1, -29);
		composite_1.setLayout(new GridLayout(2, false));
		FormData fd_composite_1 = new FormData();
		fd_composite_1.left = new FormAttachment(0, 10);
		fd_composite_1.right = new FormAttachment(100, -10);
		// The footer is anchored only at its bottom, 10 px above the shell's lower edge, and takes
		// its preferred height.
		fd_composite_1.bottom = new FormAttachment(100, -10);
		composite_1.setLayoutData(fd_composite_1);
		
		Label lblNewLabel_5 = new Label(composite_1, SWT.NONE);
		GridData gd_lblNewLabel_5 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lblNewLabel_5.horizontalIndent = 10;
		lblNewLabel_5.setLayoutData(gd_lblNewLabel_5);
		lblNewLabel_5.setAlignment(SWT.CENTER);
		lblNewLabel_5.setBounds(0, 0, 61, 17);
		lblNewLabel_5.setText("Copyright(c) vendor.example Inc. All Rights Reserved.");
		
		// Empty label filling the second column of the footer's two-column grid.
		Label label = new Label(composite_1, SWT.NONE);

		// For an owner at x=100 with width 800 and this 400 px dialog, x = 100 + (800 − 400) / 2 =
		// 300; y is computed the same way.
		if (this.shellParent != null) {
			Rectangle rect = shellParent.getBounds();
			Rectangle rect2 = shell.getBounds();
			int x = rect.x + (rect.width - rect2.width) / 2;
			int y = rect.y + (rect.height - rect2.height) / 2;
			shell.setLocation(x, y);
		}

		shell.setFocus();
		shell.open();
		shell.layout();
		// Blocks the caller until the dialog is disposed, dispatching events and sleeping when the
		// queue is empty.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Needs open to have created the shell first; the disposal check makes repeated calls
	 * harmless.
	 */
	public void close() {
		if (!shell.isDisposed()) {
			shell.close();
			shell.dispose();
		}
	}
}
