/*
 * Builds an upload manager for a type. Each call creates a new instance, so nothing is shared
 * between calls. DEFAULT gives DefaultUploadManager, ALONE_EXECUTOR gives
 * AloneExecutorUploadManager, and any other value returns null.
 */
package com.qihoo.jiagu.net.download;

import com.qihoo.jiagu.net.download.manager.AloneExecutorUploadManager;
import com.qihoo.jiagu.net.download.manager.DefaultUploadManager;
import com.qihoo.jiagu.net.download.manager.IUploadManager;

/**
 * 文件上传管理工厂
 * 
 */
public class UploadManagerFactory {

	/**
	 * 获取文件上传管理实例
	 * 
	 * @param type
	 *            上传方式
	 * @return 上传方法
	 */
	public static IUploadManager getUploadManager(UM_TYPE type) {
		IUploadManager upLoadMng = null;
		switch (type) {
		case DEFAULT:
			upLoadMng = new DefaultUploadManager();
			break;
		case ALONE_EXECUTOR:
			upLoadMng = new AloneExecutorUploadManager();
			break;
		default:
			break;
		}
		return upLoadMng;
	}

	/**
	 * 上传管理类型
	 * 
	 */
	public enum UM_TYPE {
		DEFAULT, ALONE_EXECUTOR
	}
}
