/*
 * Shows a modal feedback form with an opinion box and a contact field. Both start with hint text
 * that is cleared on focus and restored when the field is left empty. Submit rejects an empty or
 * unchanged opinion, then posts the URL-encoded contact and opinion through HttpUtils. The
 * submitting flag ignores repeat clicks while a request is pending. Replies are handled on the UI
 * thread: success closes the dialog, and failure re-enables submitting with a warning.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.net.HttpUtils;
import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.http.client.HttpRequest;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.RequestParamsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.TextUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class FeedbackWindow {

	protected Shell shell;
	protected Shell shellParent;
	private Text contact;
	private Text opinion;
	/**
	 * True from sending until a failure reply is handled; success doesn't clear it because the
	 * dialog then closes.
	 */
	private boolean submitting;

	public FeedbackWindow() {
	}

	public void setParent(Shell shell) {
		this.shellParent = shell;
	}

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			FeedbackWindow feedbackWindow = new FeedbackWindow();
			feedbackWindow.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		final Display display = Display.getDefault();
		// Primary-modal, so the owner, if any, takes no input while the form is open.
		shell = new Shell(shellParent, SWT.CLOSE | SWT.PRIMARY_MODAL);

		shell.setImage(SWTResourceManager.getImage("pic/logo.png"));
		shell.setText("反馈");
		shell.setSize(400, 300);

		shell.setLayout(new FormLayout());

		Composite composite = new Composite(shell, SWT.NONE);
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 20);
		fd_composite.left = new FormAttachment(0, 20);
		fd_composite.bottom = new FormAttachment(100, -60);
		fd_composite.right = new FormAttachment(100, -24);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new GridLayout(2, false));

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("宝贵意见：");

		opinion = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		opinion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				//焦点移入，清楚提示语
				if (opinion.getText().contains("请留下您的宝贵意见或者使用过程中的问题，我们将认真评估和改进。")) {
					opinion.setText("");
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				//焦点移除，加入提示语
				if (TextUtils.isEmpty(opinion.getText())) {
					opinion.setText("请留下您的宝贵意见或者使用过程中的问题，我们将认真评估和改进。\n\n请尽量留下您的联系方式。我们定期给提出有效建议的开发者赠送礼品。");
				}
			}
		});
		opinion.setText("请留下您的宝贵意见或者使用过程中的问题，我们将认真评估和改进。\n\n请尽量留下您的联系方式。我们定期给提出有效建议的开发者赠送礼品。");
		GridData gd_opinion = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_opinion.heightHint = 157;
		opinion.setLayoutData(gd_opinion);
		opinion.setSize(230, 23);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("联系方式：");

		Button btnNewButton = new Button(shell, SWT.CENTER);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//提交
				Submit();
			}
		});
		FormData fd_btnNewButton = new FormData();
		// The button sits 6 px below the form area and 10 px above the shell bottom, inset 86 and
		// 85 px from the sides. Its layout data is finished after contact is created, which does
		// not change the result.
		fd_btnNewButton.top = new FormAttachment(composite, 6);

		contact = new Text(composite, SWT.BORDER);
		contact.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				//焦点移入，清楚提示语
				if (contact.getText().equals("QQ或者电话")) {
					contact.setText("");
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				//焦点移除，加入提示语
				if (TextUtils.isEmpty(contact.getText())) {
					contact.setText("QQ或者电话");
				}
			}
		});
		contact.setText("QQ或者电话");
		contact.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		contact.setSize(230, 23);

		fd_btnNewButton.bottom = new FormAttachment(100, -10);
		fd_btnNewButton.right = new FormAttachment(100, -85);
		fd_btnNewButton.left = new FormAttachment(0, 86);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setText("提交");

		// Centers over the owner: an owner at x=0 with width 1000 gives x = 0 + (1000 − 400) / 2 =
		// 300.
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
		// Blocks until the shell is disposed, which the success handler also triggers after a
		// submission.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private void Submit() {
		// An opinion that still holds both hint sentences counts as unchanged even if extra text
		// was typed, so the warning is shown and nothing is sent.
		if (TextUtils.isEmpty(opinion.getText())
				|| (opinion.getText().contains("请留下您的宝贵意见或者使用过程中的问题，我们将认真评估和改进。") && opinion.getText().contains(
						"请尽量留下您的联系方式。我们定期给提出有效建议的开发者赠送礼品。"))) {
			MsgBox.showWarnMsgOk(shell, "系统提示", "请输入您的宝贵意见");
			return;
		} else {
			// A second click while a request is pending is ignored.
			if (submitting) {
				return;
			}
			submitting = true;
			// Captured on the UI thread so the callbacks can post work back to it with asyncExec,
			// whatever thread they run on.
			final Display display = shell.getDisplay();
			RequestParams params = RequestParamsUtil.getRequestParams();
			// The contact hint is sent as an empty string.
			String contactText = contact.getText().equals("QQ或者电话") ? "" : contact
					.getText();
			String opinionText = opinion.getText();
			try {
				// Both values are percent-encoded as UTF-8 before being added as body parameters.
				// UTF-8 is always supported in Java, so the catch path that keeps the raw text is
				// not reached in practice.
				contactText = URLEncoder.encode(contactText, "utf-8");
				opinionText = URLEncoder.encode(opinionText, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("contact", contactText);
			params.addBodyParameter("content", opinionText);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.serverUrl("http://feedback.vendor.example/f.html"), params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d("反馈onSuccess");
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							// The user may have closed the form before the reply arrived, so
							// disposal is checked before showing the message.
							if (shell.isDisposed()) {
								return;
							}
							MsgBox.showInformathionOk(shell, "系统提示", "反馈发送成功");
							shell.close();
							shell.dispose();
						}
					});
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.d("反馈onFailure");
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							// Cleared before the disposal check so a retry is allowed, while the
							// warning appears only if the form is still open.
							submitting = false;
							if (shell.isDisposed()) {
								return;
							}
							MsgBox.showWarnMsgOk(shell, "系统提示", "反馈发送失败");
						}
					});
				}

			});
		}
	}

}
