/*
 * Hosts a modal settings dialog with three tabs (signing, multi-channel packaging and system
 * config), each filled by its own sub-window. It then sets each tab's enabled state from the
 * user's flags. open builds the shell, centres it on the parent and runs the event loop until the
 * shell is disposed. On close it reloads sign records and checked channel records into UserInfo
 * and resets flags in loginInfo when either list is empty. It may also keep the window open when
 * the selected APK's signature hash has no matching sign record.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.ChannelInfoDao;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.db.SignInfoDao;

import java.util.List;

import org.apache.http.util.TextUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class SettingWindow {

	protected Shell shell;
	protected Shell parent;

	private Composite SignComposite;
	private Composite MultiComposite;
	private Composite ConfigComposite;
	/**
	 * A null or empty value skips the close-time signature check. The value is cleared once the
	 * user declines to reconfigure.
	 */
	private String   curApksignMD5 = null;
	
	//设置父窗口
	public void setParent(Shell parent)
	{
		this.parent = parent;
	}
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Launched without a parent, so open skips centring.
			SettingWindow window = new SettingWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		
		Display display = Display.getDefault();

		Createwindow();

		if(parent != null)
		{
			Rectangle pRect = parent.getBounds();
			Rectangle mRect = shell.getBounds();
			// The shell is centred on the parent; for example a parent at x 100 with width 1000
			// and a shell width of 418 gives x = 100 + 291 = 391.
			shell.setLocation(pRect.x + (pRect.width - mRect.width)/2, pRect.y + (pRect.height - mRect.height)/2);
		}
			
		
		shell.open();
		shell.layout();
		
		// Setting e.doit to false cancels the close, leaving the shell undisposed so the event
		// loop below keeps running.
		shell.addShellListener(new ShellAdapter() {
			
			public void shellClosed(ShellEvent e) {

				//更新用户配置信息
				UpdateUserInfo();
				
				//签名未配置且用户选择重新配置时不关闭窗口
				if(UpdateStepStatus())
					e.doit = true;
				 else
					e.doit = false;
			}
		});

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	public void close()
	{
		if(!shell.isDisposed())
		{
			shell.close();
			// dispose ends the window even if the close listener vetoed the close.
			shell.dispose();
		}
	}

	protected void SetCurApkSignMD5(String apksignMD5)
	{
		curApksignMD5 = apksignMD5;
	}
	
	private void UpdateUserInfo()
	{
		// Sign entries are rebuilt from the database rather than patched, so changes made in the
		// tabs take effect.
		UserInfo.clearSignInfo();

		boolean bUpdateLoginDatebase = false;
		
		List<SignInfo> ls = DbMgr.getInstance().getDaoSession().getSignInfoDao().queryBuilder().where(SignInfoDao.Properties.Lname.eq(UserInfo.getUsername())).list();  
		for(SignInfo pInfo : ls)
		{
			UserInfo.addSignInfo(pInfo);
		}

		if(ls.size() < 1)
		{
			UserInfo.setSignFlag(0);
			bUpdateLoginDatebase = true;
		}

		UserInfo.clearChannelInfo();
		// Only checked channels (curkey 1) are loaded, so a user with records but none checked
		// also has pkgFlag reset to 0.
		List<ChannelInfo> lc = DbMgr.getInstance().getDaoSession().getChannelDao().queryBuilder().
				where(ChannelInfoDao.Properties.Lname.eq(UserInfo.getUsername()),ChannelInfoDao.Properties.curkey.eq(1)).list();
		for(ChannelInfo pInfo : lc)
		{
			UserInfo.addChannelInfo(pInfo);
		}

		if(lc.size() < 1)
		{
			UserInfo.setPkgFlag(0);
			bUpdateLoginDatebase = true;
		}
		
		// The row is written only when a flag was forced to 0, and the statement writes both
		// current flags.
		if(bUpdateLoginDatebase)
		{
			String strSQL = "update loginInfo set pkgFlag = " + UserInfo.getPkgFlag() +
					", signFlag = " + UserInfo.getSignFlag() +
					" where userName = '" + String.valueOf(UserInfo.getUsername()).replace("'", "''") + "'";
			DbMgr.getInstance().getDaoSession().getLoginDao().rawUpdate(strSQL);
		}

		
	}

	private boolean UpdateStepStatus()
	{
		//选中的Apk在数据库中未查找到相应的签名信息
		if(!TextUtils.isEmpty(curApksignMD5))
		{
			SignInfo signInfo = UserInfo.getCurSignByMD5(curApksignMD5);
			if(signInfo == null)		
			{
				// Choosing OK returns false, which keeps the dialog open so the user can add the
				// signature.
				int retvalue = MsgBox.showWarnMsgOkCancel(shell,"系统提示", "签名配置中未找到此APK使用的签名。为了能在加固后完成自动签名，建议您重新配置签名");
				if(retvalue == SWT.OK)
					return false;
				
				// Cleared on Cancel so the next close skips the prompt.
				SetCurApkSignMD5(null);
			}
		}
		
		return true;
		
	}
	
	//创建配置窗口
	protected void Createwindow(){

		// PRIMARY_MODAL blocks input to the parent while this shell is open.
		shell = new Shell(parent, SWT.PRIMARY_MODAL | SWT.CLOSE);
		shell.setSize(418, 480);
		shell.setMinimumSize(418, 480);
		shell.setText("配置信息");
		shell.setImage(SWTResourceManager.getImage("pic/logo.png"));
		
		shell.setLayout(new GridLayout(1, false));

		final int style = GridData.FILL_BOTH;

		CTabFolder tabFolder = new CTabFolder(shell, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(style));

		
		
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("签名配置");
		SignComposite = new Composite(tabFolder, SWT.NULL);
		SignComposite.setLayoutData(new GridData(style));
		SignComposite.setLayout(new GridLayout(1, false));

		tabItem.setControl(SignComposite);

		//填充签名SubTab
		SignSubWindow signSubTab = new SignSubWindow();
		signSubTab.createwindow(shell, SignComposite);

		
		CTabItem tabItem_1 = new CTabItem(tabFolder, SWT.NONE);
		tabItem_1.setText("多渠道配置");		
		MultiComposite = new Composite(tabFolder, SWT.NULL);
		MultiComposite.setLayoutData(new GridData(style));
		MultiComposite.setLayout(new GridLayout(1, false));

		tabItem_1.setControl(MultiComposite);
		
		//填充多渠道SubTab
		PkgSubWindow pkgSubWindow = new PkgSubWindow();
		pkgSubWindow.createwindow(shell, MultiComposite);
		
		CTabItem tabItem_2 = new CTabItem(tabFolder, SWT.NONE);
		tabItem_2.setText("系统配置");
		ConfigComposite = new Composite(tabFolder, SWT.NULL);
		ConfigComposite.setLayoutData(new GridData(style));
		ConfigComposite.setLayout(new GridLayout(1, false));

		tabItem_2.setControl(ConfigComposite);

		
		//填充系统配置
		ConfigSubWindow configSubWindow = new ConfigSubWindow();
		configSubWindow.createwindow(shell, ConfigComposite);


		// SetWindowEnable must run after each sub-window's createwindow, because it touches the
		// widgets created there.
		boolean signflag = (UserInfo.getSignFlag() == 1) ? true:false;
		boolean pkgflag = (UserInfo.getPkgFlag() == 1) ? true:false;
		//根据用户标志更新各子窗口的可用状态
		signSubTab.SetWindowEnable(signflag);
		pkgSubWindow.SetWindowEnable(pkgflag);

		//更新输出目录
		configSubWindow.SetOutputPath(UserInfo.getOutputPath());
	}
}
