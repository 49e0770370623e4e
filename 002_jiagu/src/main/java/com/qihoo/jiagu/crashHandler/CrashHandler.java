package com.qihoo.jiagu.crashHandler;

import com.qihoo.jiagu.util.DateUtil;
import com.qihoo.jiagu.util.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把异常写入工作目录下log文件夹中的crash文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(System.getProperty("user.dir"), "log");
		dir.mkdirs();
		File file = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
		try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
			writer.println(DateUtil.getCurTime() + " " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("crash saved to " + file.getAbsolutePath());
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
