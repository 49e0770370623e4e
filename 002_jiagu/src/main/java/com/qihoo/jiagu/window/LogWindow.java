/*
 * Shows a modal details dialog for one submitted task, with read-only fields describing the APK
 * and a scrolling text of that task's log entries, both loaded from the database. Callers set the
 * parent shell and the task id first, then call open. open builds the widgets through
 * Createwindow, centres the dialog on the parent and blocks in an SWT event loop until the shell
 * is disposed. Createwindow ends by calling InitLogData, which looks up the ApkInfo whose Id
 * matches the task id and the Log rows whose tId matches it. The OK button and close() dispose the
 * shell, which ends the loop in open.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.db.ApkInfo;
import com.qihoo.jiagu.db.ApkInfoDao;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.Log;
import com.qihoo.jiagu.db.LogDao;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 任务详情窗口，显示应用信息和任务日志
 */
public class LogWindow
{

	protected Shell shell;
	/**
	 * Owner of the dialog; when null, open skips centring and the shell has no parent.
	 */
	protected Shell shellParent;
	
	private Text nameLabel = null;
	private Text packageLabel = null;
	private Text versionLabel = null;
	private Text apkmd5Label = null;
	private Text dateLabel = null;
	private Text signmd5Label = null;
	private Text logText = null;
	/**
	 * Lookup key for both the ApkInfo row and its Log rows; it must be set before open, since the
	 * data is read while the window is built.
	 */
	private String m_taskid;
	
	public void setParent(Shell shell)
	{
		shellParent = shell;
	}
	public void setId(String taskid)
	{
		m_taskid = taskid;
	}
	/**
	 * Runs the dialog standalone, with no parent and no task id.
	 */
	public static void main(String[] args) 
	{
		try 
		{
			LogWindow window = new LogWindow();
			window.open();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * 界面显示函数
	 */
	public void open() 
	{
		Display display = Display.getDefault();
		Createwindow();
		if( shellParent != null )
		{
			Rectangle rectParent = shellParent.getBounds();
			Rectangle rectDlg = shell.getBounds();
			// Centres the dialog over the parent, e.g. parent x=100, width=1000 and dialog width
			// 640 give x = 100 + (1000 - 640)/2 = 280; y is computed the same way.
			shell.setLocation( rectParent.x + (rectParent.width - rectDlg.width)/2, rectParent.y + (rectParent.height - rectDlg.height)/2);
		}
		shell.setFocus();
		shell.open();
		shell.layout();
		// Blocks the caller until the shell is disposed, so open returns only after the dialog is
		// closed.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
			{
				display.sleep();
			}
		}
	}
	
	/**
	 * 界面关闭函数
	 */
	public void close() 
	{
		// Guard so that calling close on an already disposed shell does nothing.
		if (!shell.isDisposed()) 
		{	shell.close();
			shell.dispose();
		}
	}
    
	/**
	 * 界面初始化函数
	 */
	protected void Createwindow() 
	{
		// PRIMARY_MODAL blocks input to the parent shell while this dialog is open.
		shell = new Shell(shellParent, SWT.NONE| SWT.CLOSE| SWT.PRIMARY_MODAL);
		shell.setSize(640, 480);
		shell.setText("任务详情");
		shell.setImage(SWTResourceManager.getImage("pic/logo.png"));
		shell.setLayout(new GridLayout ());
				
		Composite Compositeline = new Composite(shell, SWT.NULL);
		Compositeline.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns hold two label/field pairs per row, so the six pairs fill three rows.
		Compositeline.setLayout(new GridLayout(4,false));
		int nWidth = 100;
		
		Label label = new Label(Compositeline, SWT.NONE);
		label.setText("应用名称:");
		nameLabel = new Text(Compositeline, SWT.NONE);
		GridData gd_label_1 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_1.widthHint = nWidth;
		nameLabel.setLayoutData(gd_label_1);
		nameLabel.setEditable(false);
		
		label = new Label(Compositeline, SWT.NONE);
		label.setText("应用包名:");
		packageLabel = new Text(Compositeline, SWT.NONE);
		GridData gd_label_2 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_2.widthHint = nWidth;
		packageLabel.setLayoutData(gd_label_2);
		packageLabel.setEditable(false);
		
		label = new Label(Compositeline, SWT.NONE);
		label.setText("应用版本:");
		versionLabel = new Text(Compositeline, SWT.NONE);
		GridData gd_label_3 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_3.widthHint = nWidth;
		versionLabel.setLayoutData(gd_label_3);
		versionLabel.setEditable(false);
		
		label = new Label(Compositeline, SWT.NONE);
		label.setText("APKmd5:");
		apkmd5Label = new Text(Compositeline, SWT.NONE);
		GridData gd_label_4 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_4.widthHint = nWidth;
		apkmd5Label.setLayoutData(gd_label_4);
		apkmd5Label.setEditable(false);
		
		label = new Label(Compositeline, SWT.NONE);
		label.setText("提交日期:");
		dateLabel = new Text(Compositeline, SWT.NONE);
		GridData gd_label_5 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_5.widthHint = nWidth;
		dateLabel.setLayoutData(gd_label_5);
		dateLabel.setEditable(false);
		
		label = new Label(Compositeline, SWT.NONE);
		label.setText("签名md5:");
		signmd5Label = new Text(Compositeline, SWT.NONE);
		GridData gd_label_6 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_6.widthHint = nWidth;
		signmd5Label.setLayoutData(gd_label_6);
		signmd5Label.setEditable(false);
		
		
		Composite Compositeline4 = new Composite(shell, SWT.NULL);
		// Fills and grabs the remaining space so the log area grows with the dialog.
		Compositeline4.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout gridLayout_line2 = new GridLayout(1, false);
		Compositeline4.setLayout(gridLayout_line2);
		
		logText = new Text(Compositeline4, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		GridData itemLogTextData = new GridData(SWT.FILL,SWT.FILL,true,true);
		logText.setLayoutData(itemLogTextData);
		logText.setEditable(false);
		
		Button browseButton3 = new Button(Compositeline4, SWT.CENTER);
		browseButton3.setText("确定");
		GridData gd_browseButton3 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd_browseButton3.heightHint = 32;
		gd_browseButton3.widthHint = 120;
		browseButton3.setLayoutData(gd_browseButton3);
		browseButton3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) 
			{
				close();
			}
		
	    });
		// Loading must stay after all the text widgets are created, because it writes into them.
		InitLogData();
	}
	private void InitLogData()
	{
		// unique() expects at most one ApkInfo with this Id; null means none, and the method
		// returns early, leaving every field and the log empty.
		ApkInfo curApkInfo = DbMgr.getInstance().getDaoSession().getApkInfoDao().queryBuilder().where
				(ApkInfoDao.Properties.Id.eq(m_taskid)).unique();
		if(curApkInfo == null)
			return;
		nameLabel.setText(curApkInfo.getFileName());;
		packageLabel.setText(curApkInfo.getFilePackage());
		versionLabel.setText(curApkInfo.getVersion());
		apkmd5Label.setText(curApkInfo.getFileMD5());
		dateLabel.setText(curApkInfo.getFileDate());
		signmd5Label.setText(curApkInfo.getSignMD5());
		String str ="";
		List<Log> loglist = DbMgr.getInstance().getDaoSession().getLogDao().queryBuilder().where
				(LogDao.Properties.tId.eq(m_taskid)).list();
		// Each entry becomes one line of the form "date----content"; with no entries the log area
		// is set to an empty string.
		for(Log temp : loglist)
		{
			str += temp.getDate() + "----" + temp.getContent() +"\n";
		}

		logText.setText(str);		
	}
}
