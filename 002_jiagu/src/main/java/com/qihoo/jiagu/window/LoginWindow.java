/*
 * Runs an SWT login dialog that signs a user in over the network and prepares per-user local
 * state. open() builds the window, tries an automatic login from stored settings, and then runs
 * the event loop until the shell is disposed. The login button and auto-login both go through
 * DoLogin, which swaps the input panel for a loading panel and hands a LoginCallback to
 * NetManager. The callback moves back to the UI thread and either restores the input panel or
 * fills the static UserInfo from the server reply and the local database, creates cache and output
 * folders, saves the remember and auto-login choices, and closes the window. loginResult is shared
 * between the dialog and the callback and is what open() returns.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.bean.User;
import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.ChannelInfoDao;
import com.qihoo.jiagu.db.Config;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.Login;
import com.qihoo.jiagu.db.LoginDao;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.db.SignInfoDao;
import com.qihoo.jiagu.net.NetManager;
import com.qihoo.jiagu.net.callback.BaseCallback;
import com.qihoo.jiagu.net.parser.LoginParser;
import com.qihoo.jiagu.util.AESUtils;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Owns the widgets and loginResult. The nested callback reads and writes both, so it only works as
 * an inner class of a live window.
 */
public class LoginWindow {
	protected Shell shell;
	private Display display;
	/**
	 * The combo is editable. Its list holds every user name stored in the login table, and
	 * choosing an entry fills in the saved password.
	 */
	Combo username;
	Text passwordText;
	Button btnCheckAutoLogin;
	Button btnCheckRemind;
	/**
	 * compositeloging and compositeready fill the same area below the logo, and the code keeps
	 * exactly one of them visible at a time.
	 */
	Composite compositeloging;
	Composite compositeready;

	/**
	 * Receives the outcome of NetManager.doLogin. Every result is queued onto the SWT UI thread
	 * before any widget is touched.
	 */
	private class LoginCallback extends BaseCallback<LoginParser>{
		public LoginCallback(LoginParser parser) {
			super(parser);
		}
		@Override
		public void onFinish(final LoginParser t) {
			final int errorCode = t.errorCode;
			final User curUser = t.user;
			final String msg = t.errorMsg;
			// asyncExec queues the Runnable for the display's UI thread and returns at once. The
			// log line below can therefore run before the UI reacts.
			display.asyncExec(new Runnable(){
				public void run() {
					if(errorCode == 0)
						OnLoginSuccess(curUser);
					else
						OnLoginError(msg);
				}
			});
			LogUtils.d(t.errorMsg+errorCode);
		}
		@Override
		public void onError(final int errorCode,final String msg) {
			display.asyncExec(new Runnable(){
				public void run() {
					LogUtils.d("onerror"+errorCode+msg);
					OnLoginError(msg);
				}
			});
		}

		/**
		 * Resets loginResult to 0 so that open() reports failure if the user then closes the
		 * window.
		 */
		private void OnLoginError(String msg) {
			compositeloging.setVisible(false);
			compositeready.setVisible(true);
			loginResult = 0 ;
			MsgBox.showErrMsgOk(shell, "系统提示", msg);
		}

		/**
		 * Order matters here. UserInfo is filled first because InitSignInfo and InitChannelInfo
		 * query by UserInfo.getUsername(). The shell is disposed last, which ends the event loop
		 * in open().
		 */
		private void OnLoginSuccess(User curUser) {
			UserInfo.setUsername(username.getText());
			UserInfo.setAuth(curUser.getAuth());
			UserInfo.setQid(curUser.getQid());
			UserInfo.setToken(curUser.getToken());
			// 创建缓存文件夹
			UserInfo.setPassword(curUser.getKey());
			
			// For example, a working directory of C:\app and the user alice give
			// C:\app\.cache\alice\ with a trailing separator.
			String cachePath = System.getProperty("user.dir") + File.separator + ".cache" + File.separator + username.getText() + File.separator;
			File cachefile = new File(cachePath);
			try{
				// The folder is created only on the first login for this name. The Windows attrib
				// +H command then marks the shared .cache parent as hidden, and an IOException
				// from it is only printed.
				if(! cachefile.exists()){
					cachefile.mkdirs();
					String[] command = {"attrib", "+H", System.getProperty("user.dir") + File.separator + ".cache"};
					Runtime.getRuntime().exec(command);
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			UserInfo.setCachePath(cachePath);
			
			// The flags become 1 when the boxes are checked. If "remember" is off, the password
			// stays empty, so an encrypted empty string is stored for this user.
			int nRemend = 0;
			int nAuto = 0;
			String password = "";
			if(btnCheckRemind.getSelection()){
				nRemend = 1;
				password = passwordText.getText();
			}
			if(btnCheckAutoLogin.getSelection()){
				nAuto = 1;
			}
			// Id 1 is fixed, so each login overwrites a single config row. DoAutoLogin depends on
			// that row being the only one.
			DbMgr.getInstance().getDaoSession().getConfigDao().insertOrReplace(new Config(1, nRemend, nAuto, username.getText()));
			// The AES key is set from the user name before encrypting. InitPassword and
			// DoAutoLogin set the same key before decrypting.
			AESUtils.setKey(username.getText());
			password = AESUtils.AESEncrypt(password);
			List<Login> ll = DbMgr.getInstance().getDaoSession().getLoginDao().queryBuilder().where(LoginDao.Properties.userName.eq(username.getText())).list();
			// No stored row means a first login on this machine. An output folder is created, a
			// row is inserted with both flags at 0, and UserInfo gets the same defaults.
			if(ll.size() < 1){
				// 不存在，创建存储信息和输出路径
				String outputPath = System.getProperty("user.dir") + File.separator + "output" + File.separator + username.getText() + File.separator;
				File file = new File(outputPath);
		        // 如果文件夹不存在则创建
		        if(!file.exists() && !file.isDirectory()){
		            file.mkdirs();
		        }
				DbMgr.getInstance().getDaoSession().getLoginDao().insertOrReplace(new Login(username.getText(), password,
						UserInfo.getToken(), UserInfo.getAuth(),0,0,outputPath));
				UserInfo.setSignFlag(0);
				UserInfo.setPkgFlag(0);
				UserInfo.setOutputPath(outputPath);
			}else{
				// Only the first matching row is used. Its sign and package flags and its output
				// path are carried into UserInfo, and the sign and channel lists are reloaded.
				Login info = ll.get(0);
				UserInfo.setSignFlag(info.getSignFlag());
				UserInfo.setPkgFlag(info.getPkgFlag());
				UserInfo.setOutputPath(info.getOutputPath());
				InitSignInfo();
				InitChannelInfo();
				// The row is rewritten only when the encrypted password differs. Otherwise the
				// stored token and auth keep their earlier values.
				if(!password.equals(info.getPassword())){
					DbMgr.getInstance().getDaoSession().getLoginDao().insertOrReplace(new Login(username.getText(), password,
							UserInfo.getToken(), UserInfo.getAuth(),info.getSignFlag(),info.getPkgFlag(),info.getOutputPath()));
				}
			}
			// 1 tells the caller of open() that login succeeded.
			loginResult = 1;
			shell.close();
			shell.dispose();
		}
		
		/**
		 * Clears UserInfo's sign list first, so a repeat login does not duplicate entries, then
		 * adds each stored SignInfo for this user.
		 */
		private void InitSignInfo(){
			UserInfo.clearSignInfo();
			List<SignInfo> ll = DbMgr.getInstance().getDaoSession().getSignInfoDao().queryBuilder().where(SignInfoDao.Properties.Lname.eq(UserInfo.getUsername())).list();
			for(SignInfo pInfo : ll){
				UserInfo.addSignInfo(pInfo);
			}
		}
		
		private void InitChannelInfo(){
			UserInfo.clearChannelInfo();
			// Only channel rows with curkey equal to 1 are loaded for the user.
			List<ChannelInfo> ll = DbMgr.getInstance().getDaoSession().getChannelDao().queryBuilder().where(ChannelInfoDao.Properties.Lname.eq(UserInfo.getUsername()),
					ChannelInfoDao.Properties.curkey.eq(1)).list();
			for(ChannelInfo pInfo : ll){
				UserInfo.addChannelInfo(pInfo);
			}
		}
	}
	
	/**
	 * 0 means no successful login and 1 means success. open() returns whatever value is here when
	 * the shell is disposed.
	 */
	private int loginResult = 0;
	public static void main(String[] args){
		LoginWindow window = new LoginWindow();
		window.open();
	}
	/**
	 * If this is set to nonzero before open(), DoAutoLogin skips the automatic login.
	 */
	public void setResult(int result){
		loginResult = result;
	}
	/**
	 * Blocks until the window is disposed, either by a successful login or by the user closing it.
	 * The result is read only after that.
	 */
	public int open(){
		ReportUtil.reportLog(1001, "0");
		display = Display.getDefault();
		createwindow();
		shell.open();
        shell.layout();
        // A standard SWT loop. It dispatches pending events, including the Runnables queued by
        // LoginCallback, and sleeps when there are none.
        while (!shell.isDisposed ()) {
            if (!display.readAndDispatch()){
                display.sleep();
            }
        }
        return loginResult;
	}
	
	private void createwindow(){	
		shell = new Shell(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		shell.setImage(SWTResourceManager.getImage("pic/logo.png"));
		shell.setSize(460, 360);
		shell.setText("360加固保 - 桌面助手登录");
		// Centres the shell. For a 1920×1080 client area and a 460×360 shell, x is 960 − 230 = 730
		// and y is 540 − 180 = 360.
		shell.setLocation(Display.getCurrent().getClientArea().width/2 - shell.getShell().getSize().x/2, Display.getCurrent().getClientArea().height/2 - shell.getSize().y/2);
		shell.setLayout(new FormLayout());
		
		Composite composite_1 = new Composite(shell, SWT.NONE);
		FormData fd_composite_1 = new FormData();
		fd_composite_1.bottom = new FormAttachment(0,100);
		fd_composite_1.right = new FormAttachment(0,454);
		fd_composite_1.top = new FormAttachment(0);
		fd_composite_1.left = new FormAttachment(0);
		composite_1.setLayoutData(fd_composite_1);
		composite_1.setLayout(null);
		
		Label lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setBounds(97, 25, 260, 80);
		lblNewLabel.setImage(SWTResourceManager.getImage("pic/logoandtitle.png"));
		
		// The ready panel spans from 100 to 332 pixels down and from 0 to 454 across, exactly the
		// same box as the loading panel.
		compositeready = new Composite(shell, SWT.NONE);
		FormData fd_compositeready = new FormData();
		fd_compositeready.bottom = new FormAttachment(0,332);
		fd_compositeready.right = new FormAttachment(0,454);
		fd_compositeready.top = new FormAttachment(0,100);
		fd_compositeready.left = new FormAttachment(0);
		compositeready.setLayoutData(fd_compositeready);
		compositeready.setLayout(new FormLayout());
		
		final Button browseButtonLogin = new Button(compositeready, SWT.NONE);
		FormData fd_browseButtonLogin = new FormData();
		fd_browseButtonLogin.left = new FormAttachment(0, 107);
		// The button sits 48 pixels above the panel's bottom. Its top is attached below the
		// licence row further down.
		fd_browseButtonLogin.bottom = new FormAttachment(100, -48);
		fd_browseButtonLogin.right = new FormAttachment(0, 347);
		
		browseButtonLogin.setLayoutData(fd_browseButtonLogin);
		browseButtonLogin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				DoLogin(username.getText(), passwordText.getText());
			}
		});
		browseButtonLogin.setText("登录");			
		
		
		// The panel holds a centred text label and an animated image. It is hidden until DoLogin
		// starts a request.
		compositeloging = new Composite(shell, SWT.NONE);
		FormData fd_compositeloging = new FormData();
		fd_compositeloging.bottom = new FormAttachment(0,332);
		fd_compositeloging.right = new FormAttachment(0,454);
		fd_compositeloging.top = new FormAttachment(0,100);
		fd_compositeloging.left = new FormAttachment(0);
		compositeloging.setLayoutData(fd_compositeloging);
		compositeloging.setLayout(null);
		
		Label lblNewLabel_5 = new Label(compositeloging, SWT.CENTER);
		lblNewLabel_5.setBounds(177, 120, 100, 50);
		lblNewLabel_5.setText("正在登录...");
		
		Composite composite = new Composite(compositeloging, SWT.NONE);
		composite.setBounds(194, 20, 66, 66);
		
		ImageViewer.SetImage(composite, "pic/loading.gif");
		
		compositeloging.setVisible(false);
		compositeready.setVisible(true);
		
		Composite composite_2 = new Composite(compositeready, SWT.NONE);
		FormData fd_composite_2 = new FormData();
		fd_composite_2.top = new FormAttachment(0,40);
		fd_composite_2.bottom = new FormAttachment(0,110);
		fd_composite_2.right = new FormAttachment(100,0);
		fd_composite_2.left = new FormAttachment(0,0);
		composite_2.setLayoutData(fd_composite_2);
		composite_2.setLayout(new GridLayout(3, false));
		
		Label lblNewLabel_3 = new Label(composite_2, SWT.NONE);
		lblNewLabel_3.setAlignment(SWT.RIGHT);
		GridData gd_lblNewLabel_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_3.widthHint = 100;
		lblNewLabel_3.setLayoutData(gd_lblNewLabel_3);
		lblNewLabel_3.setText("账   户：");
		
		username = new Combo(composite_2, SWT.BORDER);
		username.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Link link = new Link(composite_2, SWT.NONE);
		GridData gd_link = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_link.widthHint = 100;
		link.setLayoutData(gd_link);
		link.setText("<a>注册账号</a>");
		
		Label lblNewLabel_4 = new Label(composite_2, SWT.NONE);
		lblNewLabel_4.setAlignment(SWT.RIGHT);
		GridData gd_lblNewLabel_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_4.widthHint = 100;
		lblNewLabel_4.setLayoutData(gd_lblNewLabel_4);
		lblNewLabel_4.setText("密   码：");
		
		passwordText = new Text(composite_2, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Link link_1 = new Link(composite_2, SWT.NONE);
		GridData gd_link_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_link_1.widthHint = 100;
		link_1.setLayoutData(gd_link_1);
		link_1.setText("<a>找回密码</a>");
		// Pressing Enter in the dialog triggers the login button and so calls DoLogin.
		shell.setDefaultButton(browseButtonLogin);
		username.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				InitPassword();
			}
		});
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				Util.browse("http://i.360.cn/reg/");
			}
		});
		link_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				Util.browse("http://i.360.cn/findpwd/");
			}
		});
		// Tab moves through the name, password and the two links, in that order, within this grid.
		composite_2.setTabList(new Control[]{username,passwordText,link,link_1});
		
		Composite composite_3 = new Composite(compositeready, SWT.NONE);
		// The attachment is assigned here because composite_3 only now exists. The button's bottom
		// offset fixes its position, and this top constraint sets its height.
		fd_browseButtonLogin.top = new FormAttachment(composite_3,11);
		composite_3.setLayout(new GridLayout(3, false));
		FormData fd_composite_3 = new FormData();
		fd_composite_3.left = new FormAttachment(0, 106);
		composite_3.setLayoutData(fd_composite_3);
		
		final Button btnBtncheckliscens = new Button(composite_3, SWT.CHECK);
		btnBtncheckliscens.setSize(20, 20);
		// The login button is enabled only while the agreement box is checked.
		btnBtncheckliscens.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				LogUtils.d("user liscen");
				if(btnBtncheckliscens.getSelection()){
					browseButtonLogin.setEnabled(true);
				}else{
					browseButtonLogin.setEnabled(false);
				}
			}
		});
		// setSelection does not fire the listener, so the login button keeps its default enabled
		// state, which matches the checked box.
		btnBtncheckliscens.setSelection(true);
		Link link_2 = new Link(composite_3, SWT.NONE);
		link_2.setText("<a>360加固保桌面助手产品使用协议</a>");
		link_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				Util.browse("http://bbs.360safe.com/thread-5926209-1-1.html");
			}
		});
		@SuppressWarnings("unused")
		Label label = new Label(composite_3, SWT.NONE);
		fd_composite_3.top = new FormAttachment(composite_2);
				
		
		Composite composite_4 = new Composite(compositeready, SWT.NONE);
		composite_4.setLayout(new GridLayout(2, false));
		FormData fd_composite_4 = new FormData();
		fd_composite_4.left = new FormAttachment(0, 105);
		composite_4.setLayoutData(fd_composite_4);
		
		btnCheckRemind = new Button(composite_4, SWT.CHECK);
		// Unchecking "remember" also unchecks auto-login. Together with the next listener, this
		// means a user click can never leave auto-login on without remember.
		btnCheckRemind.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				LogUtils.d("remind password");
				if(!btnCheckRemind.getSelection()){
					btnCheckAutoLogin.setSelection(false);
				}
			}
		});
		btnCheckRemind.setText("记住密码");
		
		btnCheckAutoLogin = new Button(composite_4, SWT.CHECK);
		GridData gd_btnCheckAutoLogin = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnCheckAutoLogin.horizontalIndent = 90;
		btnCheckAutoLogin.setLayoutData(gd_btnCheckAutoLogin);
		// Checking auto-login forces "remember" on.
		btnCheckAutoLogin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				LogUtils.d("auto login");
				if(btnCheckAutoLogin.getSelection()){
					btnCheckRemind.setSelection(true);
				}
			}
		});
		
		btnCheckAutoLogin.setText("自动登录");
		fd_composite_4.top = new FormAttachment(browseButtonLogin,10);
		// Runs before shell.open(). An automatic login can therefore switch to the loading panel
		// before the window is first shown.
		InitUsernameCombobox();
		DoAutoLogin();
	}
	
	/**
	 * Adds one combo entry per stored login row, in load order.
	 */
	private void InitUsernameCombobox(){
		List<Login> list = DbMgr.getInstance().getDaoSession().getLoginDao().loadAll();
		for(Login li : list){
			username.add(li.getUserName());
		}
	}
	
	/**
	 * Restores the saved checkboxes and user name from the config row. It then logs in only when
	 * all of these hold: loginResult is still 0, the name is non-empty, both boxes are checked,
	 * and exactly one login row matches. It returns true only when it started that login.
	 */
	private boolean DoAutoLogin(){
		String userString = null;
		List<Config> lc = DbMgr.getInstance().getDaoSession().getConfigDao().loadAll();
		// Zero rows or several rows mean no usable saved settings. In that case the loop below
		// never runs and nothing is restored.
		if(lc.size() != 1){
			return false;
		}
		for(Config cf : lc){
			if(cf.getSavePassword() == 1){
				btnCheckRemind.setSelection(true);
			}
			if(cf.getAutoLogin() == 1){
				btnCheckAutoLogin.setSelection(true);
			}
			userString = cf.getUserName();
			username.setText(userString);
			InitPassword();
		}
		// The checkbox states are read back from the widgets, which the loop has just set from the
		// config. This avoids a second reading of the config values.
		if(loginResult == 0 && !Util.isEmptyString(userString) && btnCheckAutoLogin.getSelection() && btnCheckRemind.getSelection()){
			List<Login> ll = DbMgr.getInstance().getDaoSession().getLoginDao().queryBuilder().where(LoginDao.Properties.userName.eq(userString)).list();
			if(ll.size() == 1){
				String passwordString;
				passwordString = ll.get(0).getPassword();
				// The key must match the one used when the password was stored in OnLoginSuccess.
				// Otherwise AESDecrypt cannot recover it.
				AESUtils.setKey(userString);
				username.setText(userString);
				DoLogin(userString, AESUtils.AESDecrypt(passwordString));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing for a blank name or when the number of matching rows is not exactly one.
	 * Otherwise it decrypts the stored password into the field.
	 */
	private void InitPassword(){
		if(TextUtils.isBlank(username.getText())){
			return;
		}
		List<Login> ll = DbMgr.getInstance().getDaoSession().getLoginDao().queryBuilder().where(LoginDao.Properties.userName.eq(username.getText())).list();
		if(ll.size() == 1){
			AESUtils.setKey(username.getText());
			String password;
			password = ll.get(0).getPassword();
			LogUtils.d("password loaded");
			passwordText.setText(AESUtils.AESDecrypt(password));
		}
	}
	/**
	 * Checks connectivity first, then empty fields, each with an error dialog and an early return.
	 * Only then does it swap in the loading panel and send the request. LoginCallback later swaps
	 * the panels back on failure.
	 */
	protected void DoLogin(String nameString, String passString){
		if(!Util.testInternet()){
			MsgBox.showErrMsgOk(shell, "系统提示", "登录失败，网络异常，请稍后再试");
			return;
		}
		if(Util.isEmptyString(nameString) || Util.isEmptyString(passString)){
			MsgBox.showErrMsgOk(shell, "系统提示", "用户名或者密码不能为空");
			return;			
		}
		// Hiding the input panel keeps the login button out of reach, so the user cannot send a
		// second request while one is pending.
		compositeready.setVisible(false);
		compositeloging.setVisible(true);
		
		LoginCallback loginCallback = new LoginCallback(new LoginParser());
		NetManager.doLogin(nameString, passString, loginCallback);
	}
}
