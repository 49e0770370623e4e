/*
 * Update window with a download label, a progress bar, an Install button and a Cancel button. The
 * constructor builds and centres it, and open runs the event loop until it is disposed. Callers
 * drive it through the setters and attach the install action; main shows it on its own.
 */
package com.qihoo.jiagu.window;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class UpdateWindow {
	protected Shell shell;
	private Display display;
	private ProgressBar mProgressbar;
	private Button installButton;
	private Label lblNewLabel;
	private Button cancelBtn;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		UpdateWindow updateWindow = new UpdateWindow();
		updateWindow.open();
	}


	public UpdateWindow() {
		 display = Display.getDefault();
		 shell= new Shell(SWT.CLOSE);
			shell.setSize(302, 194);
			shell.setImage(SWTResourceManager.getImage("pic/logo.png"));
			shell.setText("升级提示");
			// Centres the shell on the client area: with a 1920x1080 area and a 302x194 shell it
			// goes to (960-151, 540-97) = (809, 443).
			shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2, 
					Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
			shell.layout();
			createProgress();
	}


	/**
	 * Open the window.
	 */
	public void open() {
		// Blocks in the event loop and returns only after the shell is disposed.
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	private void createProgress() {
		// A null layout, so each control is placed by its absolute setBounds values.
		shell.setLayout(null);
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setBounds(10, 21, 274, 17);
		lblNewLabel.setText("正在下载()");
		
		mProgressbar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
		mProgressbar.setBounds(10, 58, 274, 17);
		mProgressbar.setMinimum(0);
		// setProgress values are read on this 0 to 100 scale.
		mProgressbar.setMaximum(100);
		
		cancelBtn = new Button(shell, SWT.NONE);
		cancelBtn.setBounds(186, 103, 63, 27);
		cancelBtn.setText("取消");
		cancelBtn.addSelectionListener(new SelectionListener(){
			
			public void widgetSelected(SelectionEvent arg0) {
				// Cancel ends the whole JVM with status 1, not just this window.
				System.exit(1);
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}});
		// No handler is attached here; addInstallSelectionListener supplies the install action.
		installButton = new Button(shell,SWT.PUSH);
		installButton.setBounds(23, 103, 63, 27);
		installButton.setText("安装");
		
	}

	public void setProgress(int progress) {
		mProgressbar.setSelection(progress);
	}
	
	public void setInstallEnable(boolean enable){
		installButton.setEnabled(enable);
	}
	

	public void setDownloadText(String text) {
		lblNewLabel.setText(text);
	}
	
	/**
	 * Shows the error dialog, then ends the JVM with status 1 once it closes.
	 */
	public void downloadFail(){
		MsgBox.showErrMsgOk(shell, "系统提示", "下载失败，请重试");
		System.exit(1);
	}
	
	public void addInstallSelectionListener(SelectionListener listener){
		installButton.addSelectionListener(listener);
	}
}
