package com.qihoo.jiagu.multipkg;

import com.qihoo.jiagu.axml.AXmlConverter;
import com.qihoo.jiagu.util.ApkUtil;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

/**
 * 多渠道打包: each job copies the apk to its output path with the channel written into the
 * manifest as a meta-data entry (key, value). The old signature no longer matches the changed
 * manifest, so META-INF is dropped; the signing step signs the package again.
 */
public class MultiPkgMgr {
	private static MultiPkgMgr instance = null;

	private static final int DEFAULT_POOL_SIZE = 2;
	static ExecutorService mExecutor = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);

	private HashMap<String, Future<?>> tasksHashMap = new HashMap<String, Future<?>>();

	private MultiPkgMgr() {
	}

	public static synchronized MultiPkgMgr getInstance() {
		if (instance == null) {
			instance = new MultiPkgMgr();
		}
		return instance;
	}

	public synchronized void AddMulPkg(String id, String inApkPath, String outApkPath, String channelKey,
			String channelName, String channelValue, BasemutiPkgCallback callback) {
		tasksHashMap.put(id, mExecutor.submit(
				new MultiPkg(id, inApkPath, outApkPath, channelKey, channelName, channelValue, callback)));
	}

	/**
	 * 取消任务: a job already running keeps going.
	 */
	public synchronized void Cancel(String id) {
		Future<?> task = tasksHashMap.get(id);
		if (task != null) {
			task.cancel(false);
		}
	}

	/**
	 * 移除任务
	 */
	public synchronized void Remove(String id) {
		Cancel(id);
		tasksHashMap.remove(id);
	}

	private static class MultiPkg implements Runnable {
		private String id;
		private String inApkPath;
		private String outApkPath;
		private String channelKey;
		private String channelName;
		private String channelValue;
		private BasemutiPkgCallback callback;

		MultiPkg(String id, String inApkPath, String outApkPath, String channelKey, String channelName,
				String channelValue, BasemutiPkgCallback callback) {
			this.id = id;
			this.inApkPath = inApkPath;
			this.outApkPath = outApkPath;
			this.channelKey = channelKey;
			this.channelName = channelName;
			this.channelValue = channelValue;
			this.callback = callback;
		}

		@Override
		public void run() {
			String filename = new File(outApkPath).getName();
			LogUtils.d("渠道包 " + channelName + " " + filename);
			try {
				String xmlPath = ZipUtil.unZipFile(inApkPath, "AndroidManifest.xml");
				try {
					if (!new AXmlConverter().makeChanel(xmlPath, channelKey, channelValue)) {
						if (callback != null) {
							callback.onFailure(id, filename, "AndroidManifest.xml");
						}
						return;
					}
					Files.copy(new File(inApkPath).toPath(), new File(outApkPath).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
					ApkUtil.eraseApkSign(outApkPath);
					ZipParameters parameters = new ZipParameters();
					parameters.setFileNameInZip("AndroidManifest.xml");
					new ZipFile(outApkPath).addFile(new File(xmlPath), parameters);
				} finally {
					new File(xmlPath).delete();
				}
				if (callback != null) {
					callback.onSuccess(id, filename);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onFailure(id, filename, e.getMessage());
				}
			}
		}
	}
}
