/*
 * Adds an output-folder editor to a composite the caller supplies, and saves the chosen folder for
 * the logged-in user. createwindow must run first, because SetOutputPath and SaveOutputPath both
 * use the text field it creates. Saving checks the path and makes it end with a separator. It then
 * writes the path to the current user's loginInfo row, copies it into UserInfo and puts it back
 * into the field.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.util.Util;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigSubWindow {
	
	private Composite 	compositeShell;

	private Shell shell;
	private Label Label1;
	private Text outputText;
	private Button browseButton;
	private Button OkButton;

	protected void SetOutputPath(String outputpath) {
		this.outputText.setText(outputpath);
	}

	/**
	 * Builds a two-column grid inside compositeInput: the prompt label spans both columns, the
	 * path field and browse button share the next row, and the save button sits alone in the first
	 * column of the last row.
	 */
	protected void createwindow(Shell shell, Composite compositeInput) {
		
		this.shell= shell;
		this.compositeShell= compositeInput;
		
		Composite composite = new Composite(compositeShell, SWT.NONE);
		GridData gridDataConposite = new GridData(GridData.FILL_HORIZONTAL);		
		composite.setLayoutData(gridDataConposite);

		GridLayout compositeLayout = new GridLayout(2, false);
		composite.setLayout(compositeLayout);

		Label1 = new Label(composite, SWT.NONE);
		Label1.setText("请选择输出路径:");
		gridDataConposite = new GridData(GridData.FILL_HORIZONTAL);
		Label1.setLayoutData(gridDataConposite);
		// This takes effect even though it follows setLayoutData, because the label holds this
		// same GridData object and reads it at layout time.
		gridDataConposite.horizontalSpan = 2;
		
		outputText = new Text(composite, SWT.NONE);
		gridDataConposite = new GridData(GridData.FILL_HORIZONTAL);
		outputText.setLayoutData(gridDataConposite);

		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("浏览");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog fileDialog = new DirectoryDialog(browseButton.getShell(), SWT.SAVE);
				fileDialog.setFilterPath(outputText.getText());
				fileDialog.setText("请选择输出文件夹");
				// Null when the dialog is cancelled, and then the field keeps its text.
				String saveLocation = fileDialog.open();

				if (saveLocation != null) {
					outputText.setText(saveLocation);
				}
			}
		});
		

		OkButton = new Button(composite, SWT.PUSH);
		OkButton.setText("  保  存  ");
		OkButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		OkButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SaveOutputPath();
			}
		});
	}

	protected void SaveOutputPath() {

		// Special characters are rejected before the file system is asked, and a path that is
		// missing or is not a folder is rejected next. Either failure leaves the database and
		// UserInfo unchanged.
		if (Util.existSpecialChar(this.outputText.getText())) {
			MsgBox.showErrMsgOk(this.shell, "系统提示", "不能包含 \" ' ? < > | * 等特殊字符");
			return;
		}
		
		File file = new File(this.outputText.getText());
		if (file.exists() == false || file.isDirectory() == false) {
			MsgBox.showErrMsgOk(this.shell, "系统提示", "输出路径不存在，请重试");
			return;
		}
		String outputPathString = this.outputText.getText();
		// Appends a separator only when the path does not already end with one: "/data/out"
		// becomes "/data/out/", while "/data/out/" is kept as is.
		int nIndex = outputPathString.lastIndexOf(File.separator);
		if (nIndex != outputPathString.length() - 1) {
			outputPathString += File.separator;
		}
		
		// The database row is written first, then the in-memory UserInfo copy, so both hold the
		// same normalized path.
		String strSQL = "update loginInfo set outputPath = '" + escapeSql(outputPathString) + "' where userName = '"
				+ escapeSql(UserInfo.getUsername()) + "'";
		DbMgr.getInstance().getDaoSession().getLoginDao().rawUpdate(strSQL);

		UserInfo.setOutputPath(outputPathString);
		
		MsgBox.showInformathionOk(shell, "系统提示", "输出路径已保存");
		
		// Shows the normalized path, with its trailing separator, in the field.
		this.outputText.setText(outputPathString);
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
