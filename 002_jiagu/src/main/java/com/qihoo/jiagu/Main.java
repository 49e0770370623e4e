/*
 * Starts the desktop tool. It refuses a second instance, installs crash capture, checks for an
 * update, opens the database, and uploads a zipped log from the working directory. It then cycles
 * between the login and main windows, and always releases the database and the lock before
 * exiting.
 */
package com.qihoo.jiagu;

import com.qihoo.jiagu.crashHandler.CrashHandler;
import com.qihoo.jiagu.crashHandler.UploadAction;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.UpdateUtil;
import com.qihoo.jiagu.util.Util;
import com.qihoo.jiagu.window.LoginWindow;
import com.qihoo.jiagu.window.MainWindow;

import java.io.File;

import org.eclipse.swt.widgets.Display;

public class Main {

	public static void main(String[] args) {
		Display.setAppName(Strings.APP_NAME);
		/* 防止重复打开 */
		boolean bRunning = !Util.lock();
		// When the lock is already held, this returns before anything else is set up, so the held
		// lock is never released here.
		if (bRunning) {
			LogUtils.d("areday running");
			return;
		}

		/** 捕获异常 **/
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init();
		/* 版本更新 */
		boolean needUpdate = UpdateUtil.checkUpdate();

		/** 数据库操作 **/
		DbMgr.getInstance();

		// The log archive is looked up in the process working directory, not next to the jar.
		String path = System.getProperty("user.dir") + "/" + "log.zip";
		LogUtils.d("path "+path+" "+(new File(path)).exists());
		UploadAction.StartZipAndUploadByFileName(path);
		
		LoginWindow loginwindow = new LoginWindow();
		MainWindow mainWindow = new MainWindow();

		// The windows open only when no update is pending. If an update is found, the app goes
		// straight to cleanup.
		if (!needUpdate) {
			// 登录成功后打开主窗口，主窗口返回非0时重新登录
			while (loginwindow.open() == 1 && mainWindow.Createwindow() != 0) {
				// The login window only reopens when it last returned 1 and the main window
				// returned nonzero. Any other login result, or a zero from the main window, ends
				// the loop.
				loginwindow.setResult(2);
			}
		}

		// The database closes before the lock is released, so a new instance that takes the lock
		// will find the database already closed.
		DbMgr.getInstance().getDaoMaster().Close();
		Util.unlock();
		System.exit(0);
	}
}
