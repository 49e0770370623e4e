package com.qihoo.jiagu.window;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Thin wrappers around the SWT MessageBox that fix the icon and button set.
 */
public class MsgBox {
	/**
	 * 提示错误信息，按钮提示“确定”
	 * 
	 * @param shell
	 * @param msg
	 * @return 点击的按钮ID
	 */
	public static int showErrMsgOk(Shell shell, String title, String msg) {
		return (showMsg(shell, title, msg, SWT.ICON_ERROR | SWT.OK));
	}

	/**
	 * 提示错误信息，按钮提示“确定”和“取消”
	 * 
	 * @param shell
	 * @param msg
	 * @return 点击的按钮ID
	 */
	public static int showErrMsgOkCancel(Shell shell, String title, String msg) {
		return (showMsg(shell, title, msg, SWT.ICON_ERROR | SWT.OK | SWT.CANCEL));
	}

	/**
	 * 提示警告信息，按钮提示“确定”
	 * 
	 * @param shell
	 * @param msg
	 * @return 点击的按钮ID
	 */
	public static int showWarnMsgOk(Shell shell, String title, String msg) {
		return (showMsg(shell, title, msg, SWT.ICON_WARNING | SWT.OK));
	}

	/**
	 * 提示警告信息，按钮提示“确定”和“取消”
	 * 
	 * @param shell
	 * @param msg
	 * @return 点击的按钮ID
	 */
	public static int showWarnMsgOkCancel(Shell shell, String title, String msg) {
		return (showMsg(shell, title, msg, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL));
	}

	/**
	 * 提示信息，按钮提示“确定”
	 * 
	 * @param shell
	 * @param msg
	 * @return 点击的按钮ID
	 */
	public static int showInformathionOk(Shell shell, String title, String msg) {
		return (showMsg(shell, title, msg, SWT.ICON_INFORMATION | SWT.OK));
	}

	/**
	 * 提示信息
	 * 
	 * @param shell
	 * @param msg
	 * @param style
	 *            提示样式
	 * @return 点击的按钮ID
	 */
	public static int showMsg(Shell shell, String title, String msg, int style) {
		// The MessageBox is modal. open() blocks until the user closes it.
		MessageBox messageBox = new MessageBox(shell, style);
		messageBox.setMessage(msg);
		messageBox.setText(title);
		// Returns the SWT id of the pressed button, such as SWT.OK or SWT.CANCEL.
		return messageBox.open();
	}
}
